/*
 * Shows rating values as a row of icons in which every value up to and including the first
 * selected one is activated, so the icons fill up to the chosen rating. selectedValuePosition is
 * recomputed only when position 0 is bound, so later positions in the same pass rely on that
 * value. Values with a picture load it through Glide and tint it with a color selector. Values
 * without one use two built-in rating drawables switched by state.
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

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.model.entity.FilterValue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

public class FilterRatingAdapter extends FilterAdapter {
    /**
     * Index of the first item found in the selected list, or -1 when none is. The setter can
     * change it, but the next bind of position 0 overwrites it.
     */
    protected int selectedValuePosition = 0;

    public FilterRatingAdapter(Context context, FilterValue[] items, ArrayList<FilterValue> selectedFilterValues) {
        super(context, items, selectedFilterValues);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recomputing only at position 0 avoids rescanning the selection for every cell, as long
        // as position 0 is bound first.
        if (position == 0) {
            selectedValuePosition = -1;
            if (selectedFilterValues != null) {
                for (int i = 0; i < items.length; ++i) {
                    if (selectedFilterValues.contains(items[i])) {
                        selectedValuePosition = i;
                        break;
                    }
                }
            }
        }

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.view_filter_rating_cell, parent, false);
        }

        String pictureUrl = null;
        if (position < items.length) {
            FilterValue filterValue = items[position];
            pictureUrl = filterValue.getPictureUrl();
            // Example: if the first selected value is at index 2, positions 0, 1 and 2 are
            // activated and positions 3 and 4 are not.
            if (position <= selectedValuePosition) {
                convertView.setActivated(true);
            }
            else {
                convertView.setActivated(false);
            }
        }
        ImageView imageView = (ImageView)convertView.findViewById(R.id.icon_imageview);
        // The URL passes through createUrlForSize here and again inside loadImageViewImages; a
        // null result selects the built-in drawables.
        loadImageViewImages(PictureHelper.createUrlForSize(pictureUrl, imageView.getWidth(), imageView.getHeight(), true), imageView);
        return convertView;
    }

    private void loadImageViewImages(String pictureUrl, final ImageView imageView) {
        if (pictureUrl != null) {
            Glide.with(context)
                    .load(PictureHelper.createUrlForSize(pictureUrl, imageView.getWidth(), imageView.getHeight(), true))
                    .asBitmap()
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                            super.onResourceReady(bitmap, anim);
                            imageView.setImageDrawable(getStateListFromBitmap(bitmap));
                        }
                    });
        }
        else {
            // StateListDrawable uses the first entry whose states match, so the empty catch-all
            // entry for the disabled icon has to be added last. Activated and pressed cells both
            // show the full icon.
            StateListDrawable drawable = new StateListDrawable();
            Drawable checkedDrawable = ContextCompat.getDrawable(context, R.drawable.vd_dra_ic_rating_big);
            drawable.addState(new int[]{ android.R.attr.state_activated }, checkedDrawable);
            drawable.addState(new int[]{ android.R.attr.state_pressed }, checkedDrawable);
            drawable.addState(new int[0], ContextCompat.getDrawable(context, R.drawable.vd_dra_ic_rating_big_disabled));
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Returns null for a null bitmap, which clears the image. The tint is applied in SRC_IN mode,
     * so the rating selector decides the icon color for each state.
     */
    private StateListDrawable getStateListFromBitmap(Bitmap bitmap) {
        StateListDrawable drawable = null;
        if (bitmap != null) {
            Drawable baseDrawable = new BitmapDrawable(context.getResources(), bitmap);
            Drawable wrappedDrawable = DrawableCompat.wrap(baseDrawable);
            DrawableCompat.setTintList(wrappedDrawable, ContextCompat.getColorStateList(context, R.color.selector_filter_rating_image_colors));
            DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN);

            drawable = new StateListDrawable();
            drawable.addState(new int[0], wrappedDrawable);
        }
        return drawable;
    }

    public int getSelectedValuePosition() {
        return selectedValuePosition;
    }

    public void setSelectedValuePosition(int selectedValuePosition) {
        this.selectedValuePosition = selectedValuePosition;
    }
}
