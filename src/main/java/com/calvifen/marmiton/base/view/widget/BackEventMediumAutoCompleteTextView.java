package com.calvifen.marmiton.base.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

import com.calvifen.marmiton.base.helper.TypeFaceHelper;

/**
 * An auto-complete field in the app's medium font that tells its listener when the back key closes the keyboard,
 * with the text typed so far.
 */
public class BackEventMediumAutoCompleteTextView extends AutoCompleteTextView {

    public interface AutoCompleteTextImeBackListener {
        void onImeBack(BackEventMediumAutoCompleteTextView ctrl, String text);
    }

    private AutoCompleteTextImeBackListener onImeBackListener;

    public BackEventMediumAutoCompleteTextView(Context context) {
        super(context);
        TypeFaceHelper.setCustomFont(context, this, TypeFaceHelper.TextStyle.TEXT_STYLE_MEDIUM);
    }

    public BackEventMediumAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypeFaceHelper.setCustomFont(context, this, TypeFaceHelper.TextStyle.TEXT_STYLE_MEDIUM);
    }

    public BackEventMediumAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypeFaceHelper.setCustomFont(context, this, TypeFaceHelper.TextStyle.TEXT_STYLE_MEDIUM);
    }

    public void setOnEditTextImeBackListener(AutoCompleteTextImeBackListener listener) {
        onImeBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onImeBackListener != null) {
            onImeBackListener.onImeBack(this, getText().toString());
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
