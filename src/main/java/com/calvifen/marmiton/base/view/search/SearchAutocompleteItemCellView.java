package com.calvifen.marmiton.base.view.search;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the search autocomplete list: the suggestion's picture and its title.
 */
public class SearchAutocompleteItemCellView extends LinearLayout {

    private ImageView imageView;
    private TextView titleTextView;

    public SearchAutocompleteItemCellView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(size, size));
        titleTextView = new TextView(context);
        titleTextView.setPadding(size / 3, 0, size / 3, 0);
        addView(titleTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
