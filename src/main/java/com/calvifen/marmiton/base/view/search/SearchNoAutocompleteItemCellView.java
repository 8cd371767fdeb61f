package com.calvifen.marmiton.base.view.search;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;

/**
 * The autocomplete list's only row when nothing matches: a message and a button that searches the
 * typed words as they are.
 */
public class SearchNoAutocompleteItemCellView extends LinearLayout {

    private TextView messageTextView;
    private ImageView searchButton;

    public SearchNoAutocompleteItemCellView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        messageTextView = new TextView(context);
        messageTextView.setPadding(size / 3, 0, size / 3, 0);
        addView(messageTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        searchButton = new ImageView(context);
        searchButton.setImageResource(R.drawable.icon_search);
        addView(searchButton, new LayoutParams(size, size));
    }

    public void setMessage(String message) {
        messageTextView.setText(message);
    }

    public View getSearchButton() {
        return searchButton;
    }
}
