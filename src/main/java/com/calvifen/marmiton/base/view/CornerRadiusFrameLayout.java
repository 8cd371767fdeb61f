/*
 * Frame layout that, on API 21 and later, clips its children to its own outline. By default the
 * outline follows the background drawable, so a rounded background also rounds the content. On
 * earlier versions init changes nothing and children draw unclipped; every constructor calls init
 * after super.
 */
package com.calvifen.marmiton.base.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Clips its content to its outline on Lollipop and later
 */
public class CornerRadiusFrameLayout extends FrameLayout {

    public CornerRadiusFrameLayout(Context context) {
        super(context);
        init();
    }

    public CornerRadiusFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CornerRadiusFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CornerRadiusFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setClipToOutline(true);
        }
    }

}
