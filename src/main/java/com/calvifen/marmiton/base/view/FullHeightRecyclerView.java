/*
 * Lets a wrap-content list measure to the full height of its items instead of being capped by its
 * parent's height spec. Only a WRAP_CONTENT layout height is changed; every other height spec
 * passes through untouched.
 */
package com.calvifen.marmiton.base.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FullHeightRecyclerView extends RecyclerView  {
    public FullHeightRecyclerView(Context context) {
        super(context);
    }

    public FullHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int newHeightSpec = heightSpec;
        if (this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // The shift by two keeps the huge size inside the bits a MeasureSpec reserves for
                // size, clear of the two mode bits.
                newHeightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, newHeightSpec);
    }
}
