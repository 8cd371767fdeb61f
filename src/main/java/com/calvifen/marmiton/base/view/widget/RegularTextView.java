package com.calvifen.marmiton.base.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvifen.marmiton.base.helper.TypeFaceHelper;

/**
 * A text view in the app's regular font.
 */
public class RegularTextView extends TextView {

    public RegularTextView(Context context) {
        super(context);
        TypeFaceHelper.setCustomFont(context, this, TypeFaceHelper.TextStyle.TEXT_STYLE_REGULAR);
    }

    public RegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypeFaceHelper.setCustomFont(context, this, TypeFaceHelper.TextStyle.TEXT_STYLE_REGULAR);
    }

    public RegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypeFaceHelper.setCustomFont(context, this, TypeFaceHelper.TextStyle.TEXT_STYLE_REGULAR);
    }
}
