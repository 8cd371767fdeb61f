package com.calvifen.marmiton.base.helper.tooltip;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A hint bubble shown next to a view (below it, or above it with Gravity.TOP). A tap on it is
 * passed to its click listener; a cancelable one also closes when tapped outside.
 */
public class Tooltip {
    private final PopupWindow popupWindow;

    private Tooltip(Builder builder) {
        TextView textView = new TextView(builder.anchor.getContext());
        textView.setText(builder.text);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xE6333333);
        int padding = (int) (8 * builder.anchor.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(builder.cancelable);
        popupWindow.setFocusable(false);
        if (builder.onDismissListener != null) {
            popupWindow.setOnDismissListener(builder.onDismissListener);
        }
        final OnClickTooltipListener clickListener = builder.onClickListener;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(Tooltip.this);
                } else {
                    dismiss();
                }
            }
        });
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = (builder.arrowGravity & Gravity.END) == Gravity.END
                ? builder.anchor.getWidth() - textView.getMeasuredWidth() : 0;
        int y = builder.gravity == Gravity.TOP ? -(builder.anchor.getHeight() + textView.getMeasuredHeight()) : 0;
        popupWindow.showAsDropDown(builder.anchor, x, y);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class Builder {
        private final View anchor;
        private int arrowGravity;
        private int gravity = Gravity.BOTTOM;
        private CharSequence text;
        private boolean cancelable;
        private PopupWindow.OnDismissListener onDismissListener;
        private OnClickTooltipListener onClickListener;

        public Builder(View anchor) {
            this.anchor = anchor;
        }

        public Builder setArrowGravity(int arrowGravity) {
            this.arrowGravity = arrowGravity;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnDismissListener(PopupWindow.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public Builder setOnClickListener(OnClickTooltipListener listener) {
            this.onClickListener = listener;
            return this;
        }

        public Tooltip show() {
            return new Tooltip(this);
        }
    }
}
