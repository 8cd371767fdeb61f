// Stand-in for the Smart AdServer SDK 6.x (closed): an interstitial that shows its placeholder
// over the activity's content and closes itself when tapped.
package com.smartadserver.android.library;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView {
    public SASInterstitialView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    public SASInterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void show(SASAdElement ad) {
        super.show(ad);
        if (getParent() == null && getContext() instanceof Activity) {
            ((Activity) getContext()).addContentView(this,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void close() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        fireState(2);
    }
}
