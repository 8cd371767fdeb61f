/*
 * Shows filter values as a grid of cells, three per row, where every cell shares one height chosen
 * from whether any value has a label, a picture or both. The constructor and both notify methods
 * call analyzeData, so that height only follows changes to items once one of them is called.
 * getCount pads the grid with blank, disabled cells. getView sizes each cell, activates it when
 * its value is in the selected list, and loads the value's picture through Glide. The loaded
 * bitmap is then replaced by a copy tinted from a color selector.
 */
package com.calvifen.marmiton.base.controller.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.model.entity.FilterValue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

public class FilterMatrixAdapter extends FilterAdapter {
    /**
     * Pixel height forced onto every cell by getView; it is 0 when no value has either a label or
     * a picture.
     */
    private int rowSize;
    private boolean hasText;
    private boolean hasImage;

    public FilterMatrixAdapter(Context context, FilterValue[] items, ArrayList<FilterValue> selectedFilterValues) {
        super(context, items, selectedFilterValues);
        analyzeData();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        analyzeData();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        analyzeData();
    }

    @Override
    public int getCount() {
        // Up to three items are returned as is; larger sizes round up to a multiple of three, e.g.
        // 7 items gives 7 % 3 = 1, so 2 blank cells are added for a count of 9, while 6 stays 6.
        int size = items.length;
        if (size <= 3) {
            return size;
        }
        // Pad with empty cells so the last row of 3 is complete
        int count = size % 3;
        if (count > 0) {
            count = 3 - count;
            size += count;
        }
        return size;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // The padding cells added by getCount are disabled, so not every item is enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions at or beyond items.length are the blank padding cells, e.g. positions 7 and 8
        // when there are 7 items.
        return position < items.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.view_filter_matrix_cell, parent, false);
        }
        // Inflating with the parent but without attaching gives the cell layout params, which are
        // reused here to impose the shared row height.
        ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
        layoutParams.height = rowSize;
        convertView.setLayoutParams(layoutParams);

        String pictureUrl = null;
        String title = null;
        final ImageView colorImageView = (ImageView)convertView.findViewById(R.id.icon_imageview);
        // Recycled cells may still be activated from an earlier value, and padding cells skip the
        // branch below, so they must start inactive.
        convertView.setActivated(false);
        // Padding positions leave pictureUrl and title null, so both views are hidden and the cell
        // stays blank.
        if (position < items.length) {
            FilterValue filterValue = items[position];
            pictureUrl = filterValue.getPictureUrl();
            title = filterValue.getLabel();
            if (selectedFilterValues != null && selectedFilterValues.contains(filterValue)) {
                convertView.setActivated(true);
            }
            else {
                convertView.setActivated(false);
            }
        }
        if (pictureUrl != null && context != null) {
            colorImageView.setVisibility(View.VISIBLE);
            // The URL is sized from the ImageView's current width and height, which are 0 until
            // the view has been laid out.
            Glide.with(context)
                    .load(PictureHelper.createUrlForSize(pictureUrl, colorImageView.getWidth(), colorImageView.getHeight(), true))
                    .asBitmap()
                    .into(new BitmapImageViewTarget(colorImageView) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                            super.onResourceReady(bitmap, anim);
                            // Glide's plain bitmap is replaced by a tinted copy, so the image
                            // color follows the cell's state through the color selector.
                            colorImageView.setImageDrawable(getStateListFromBitmap(bitmap));
                        }
                    });
        }
        else {
            colorImageView.setVisibility(View.GONE);
        }
        TextView titleTextview = (TextView)convertView.findViewById(R.id.title_textview);
        if (title != null) {
            titleTextview.setVisibility(View.VISIBLE);
            titleTextview.setText(title);
        }
        else {
            titleTextview.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Returns null when the bitmap or context is missing, which clears the ImageView. The bitmap
     * is wrapped with DrawableCompat so the tint list applies, and SRC_IN keeps the bitmap's shape
     * while painting it in the tint color. The single empty state set matches every state, so the
     * tint list alone changes the color.
     */
    private StateListDrawable getStateListFromBitmap(Bitmap bitmap) {
        StateListDrawable drawable = null;
        if (bitmap != null && context != null) {
            Drawable baseDrawable = new BitmapDrawable(context.getResources(), bitmap);
            Drawable wrappedDrawable = DrawableCompat.wrap(baseDrawable);
            DrawableCompat.setTintList(wrappedDrawable, ContextCompat.getColorStateList(context, R.color.selector_filter_matrix_image_colors));
            DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN);

            drawable = new StateListDrawable();
            drawable.addState(new int[0], wrappedDrawable);
        }
        return drawable;
    }

    /**
     * Both scans stop at the first match; a single labelled value is enough to set hasText.
     */
    private void analyzeData() {
        hasText = false;
        for (FilterValue filterValue : items) {
            if (filterValue.getLabel() != null) {
                hasText = true;
                break;
            }
        }

        hasImage = false;
        for (FilterValue filterValue : items) {
            if (filterValue.getPictureUrl() != null) {
                hasImage = true;
                break;
            }
        }

        // Example: one value with a picture and another with only a label gives both flags, so the
        // image-and-text row height is used.
        if (hasImage && hasText) {
            rowSize = context.getResources().getDimensionPixelSize(R.dimen.filter_matrix_image_text_row_height);
        }
        else if (hasImage) {
            rowSize = context.getResources().getDimensionPixelSize(R.dimen.filter_matrix_image_row_height);
        }
        else if (hasText) {
            rowSize = context.getResources().getDimensionPixelSize(R.dimen.filter_matrix_text_row_height);
        }
        else {
            rowSize = 0;
        }
    }
}
