/*
 * Shows trending searches as RecyclerView cells, each with a picture, a label and a branded
 * marker, and reports a tapped cell's position to a RecyclerViewClickListener. onBindViewHolder
 * fills each cell and stores its position as the item view's tag. The one click listener shared by
 * all cells logs an analytics event, then passes that tag to the listener.
 */
package com.calvifen.marmiton.home.search;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.RecyclerViewClickListener;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.model.entity.TrendingSearch;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class TrendingSearchAdapter extends RecyclerView.Adapter<TrendingSearchAdapter.ViewHolder> {

    private ArrayList<TrendingSearch> trendingSearches;
    private RecyclerViewClickListener listener;

    public TrendingSearchAdapter(ArrayList<TrendingSearch> trendingSearches, RecyclerViewClickListener listener) {
        super();
        this.trendingSearches = trendingSearches;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must be non-null; its size is read directly.
        return trendingSearches.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_search_trending_search_cell, parent, false);

        // All cells share this one listener, which identifies a cell by the position tag set in
        // onBindViewHolder.
        v.setOnClickListener(onClickListener);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the slot rather than a particular trending search.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TrendingSearch data = trendingSearches.get(position);

        // PictureHelper chooses the URL from the search's pictures and the target image view.
        String url = PictureHelper.getPictureUrlForView(data.getPictures(),
                holder.trendingSearchImageView);

        // Clearing first keeps a recycled cell from showing the previous search's picture while
        // the new one loads.
        holder.trendingSearchImageView.setImageDrawable(null);

        if (holder.trendingSearchImageView.getContext() != null) {
            Glide.with(holder.trendingSearchImageView.getContext())
                    .load(url)
                    .into(holder.trendingSearchImageView);
        }

        holder.labelTextView.setText(data.getLabel());

        // Only whether a brand exists is shown, not the brand itself. Both branches are needed
        // because a recycled cell keeps its previous visibility.
        if (data.getBrand() != null) {
            holder.brandedTextView.setVisibility(View.VISIBLE);
        }
        else {
            holder.brandedTextView.setVisibility(View.GONE);
        }

        // Set Tag for item
        holder.itemView.setTag(position);

    }

    // OnClickListener
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the saved-search cards, this sends the analytics event even when no listener
            // is set.
            if (v.getContext() != null) {
                GAHelper.sendEvent(v.getContext(), "search", "statistics", "did-click-on", "trends");
            }

            if (listener != null) {
                // The tag is the Integer position set at bind time, so the view must have been
                // bound before it is clicked.
                listener.onItemClick((Integer) v.getTag());
            }
        }
    };

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView labelTextView;
        public TextView brandedTextView;
        public ImageView trendingSearchImageView;

        /**
         * The three views are looked up once per inflated cell, so binding can reuse them.
         */
        public ViewHolder(View v) {
            super(v);
            labelTextView = (TextView) v.findViewById(R.id.textview_title);
            brandedTextView = (TextView) v.findViewById(R.id.textview_branded);
            trendingSearchImageView = (ImageView) v.findViewById(R.id.image_trending_search);
        }
    }
}
