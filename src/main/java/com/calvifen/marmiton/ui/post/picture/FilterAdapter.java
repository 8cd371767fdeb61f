/*
 * Shows filter choices as cards, each with a circle-cropped preview image and a name, and marks
 * one selected position with tick, opacity and stroke views. A click on an unselected card reports
 * the clicked and previous positions to the FilterListener and then records the new selection. The
 * adapter itself calls no notify method, so a card's selected look changes only when it is
 * rebound.
 */
package com.calvifen.marmiton.ui.post.picture;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.model.entity.FilterPicture;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<FilterPicture> filters;
    private final FilterListener listener;
    /**
     * Starts at 0, so the first filter appears selected before any click.
     */
    private int positionSelected = 0;

    FilterAdapter(ArrayList<FilterPicture> filters, FilterListener listener) {
        this.filters = filters;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_post_picture_filter_card, parent, false);

        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FilterViewHolder filterHolder = (FilterViewHolder) holder;
        final FilterPicture filter = filters.get(position);

        // The preview is loaded through Glide with the image view's context and cropped to a
        // circle.
        if (filterHolder.filterImageView.getContext() != null) {
            Glide.with(filterHolder.filterImageView.getContext())
                    .load(filter.getDrawableRes())
                    .bitmapTransform(new CropCircleTransformation(filterHolder.filterImageView.getContext()))
                    .into(filterHolder.filterImageView);
        }



        filterHolder.filterTextView.setText(filter.getName());
        // The position is stored on the card so the click handler can read it back from the
        // clicked view.
        filterHolder.filterView.setTag(position);

        // Bound holders are recycled, so both branches set all three marker views explicitly;
        // otherwise stale markers would remain on reused cards.
        if (position == positionSelected) {
            filterHolder.tickImageView.setVisibility(View.VISIBLE);
            filterHolder.opacityImageView.setVisibility(View.VISIBLE);
            filterHolder.strokeView.setVisibility(View.VISIBLE);

        } else {
            filterHolder.tickImageView.setVisibility(View.GONE);
            filterHolder.opacityImageView.setVisibility(View.GONE);
            filterHolder.strokeView.setVisibility(View.GONE);
        }

        filterHolder.filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();

                // Clicks on the already selected card are ignored. With a null listener, clicks
                // are ignored too and the selection never moves.
                if (listener != null && position != positionSelected) {
                    // The listener sees the old selection before it is replaced. For example,
                    // clicking card 3 while card 0 is selected calls onFilterClick(view, filter,
                    // 3, 0), and positionSelected then becomes 3.
                    listener.onFilterClick(view, filter, position, positionSelected);
                    positionSelected = position;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are derived from positions.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so every holder passed to onBindViewHolder is the
        // FilterViewHolder built in onCreateViewHolder, and the cast there matches.
        return 0;
    }

    /**
     * Looks up the card's views once per holder so binding does not repeat findViewById.
     */
    static class FilterViewHolder extends RecyclerView.ViewHolder {

        final View filterView;
        final ImageView filterImageView;
        final ImageView tickImageView;
        final TextView filterTextView;
        final View opacityImageView;
        final View strokeView;

        FilterViewHolder(View view) {
            super(view);

            //View
            filterView = view;

            //Image
            filterImageView = (ImageView) view.findViewById(R.id.image_filter);

            //Texts
            filterTextView = (TextView) view.findViewById(R.id.text_filter);

            //Tick image
            tickImageView = (ImageView) view.findViewById(R.id.image_tick);

            //Opacity image
            opacityImageView = view.findViewById(R.id.image_opacity);

            //Stroke view
            strokeView = view.findViewById(R.id.image_stroke);
        }
    }

    /**
     * Receives the clicked view, its filter, its position and the position that was selected
     * before the click.
     */
    interface FilterListener {
        void onFilterClick(View view, FilterPicture filter, int position, int previousPosition);
    }
}
