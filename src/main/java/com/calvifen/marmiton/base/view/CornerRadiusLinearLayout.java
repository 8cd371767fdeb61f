/*
 * Linear layout that clips its children to its outline on API 21 and later; below that, init makes
 * no change. It offers only the three constructors, with no defStyleRes variant.
 */
package com.calvifen.marmiton.base.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CornerRadiusLinearLayout extends LinearLayout {

    public CornerRadiusLinearLayout(Context context) {
        super(context);
        init();
    }

    public CornerRadiusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CornerRadiusLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setClipToOutline(true);
        }
    }

}
