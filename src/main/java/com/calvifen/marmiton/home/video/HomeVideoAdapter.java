/*
 * Feeds a RecyclerView with one cell per Video, plus an optional trailing cell that shows either a
 * loading spinner or an error with a retry action. Which of these, if any, appears depends on
 * lastCellState. The owner changes that state through setLastCellState, and getItemCount and
 * getItemViewType read it to decide whether the extra cell exists and what kind it is. Binding one
 * of the last cells calls dynamicListener.onReachBottom so more videos can be requested, except
 * when the state says there are no more or the last load failed. Clicks on a cell and on its
 * favorite icon go through shared listeners that read the cell position from the view tag.
 */
package com.calvifen.marmiton.home.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.DynamicRecyclerViewListener;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.helper.error.ErrorableAdapter;
import com.calvifen.marmiton.base.model.entity.Video;
import com.bumptech.glide.Glide;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * Adapter to manage the recyclerview of the fragment
 */
public class HomeVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ErrorableAdapter {

    /**
     * The list is shared with the caller, and the adapter never adds or removes entries. After
     * changing it, the caller must notify the adapter so the counts and positions stay in step.
     */
    private final ArrayList<Video> videos;

    private DynamicRecyclerViewListener dynamicListener;

    /**
     * Holds a LoadManager state. LOAD_ERROR, LOAD_SUCCESS and LOAD_IN_PROGRESS add a trailing
     * cell; any other value, such as LOAD_NO_MORE, leaves only the video cells.
     */
    private int lastCellState;
    /**
     * Context of the application
     */
    private Context context;
    /**
     * Both listeners are created lazily in onCreateViewHolder and shared by every video cell. Each
     * one reads the position that onBindViewHolder stored in the clicked view's tag.
     */
    private View.OnClickListener onFavClickListener;
    private View.OnClickListener onDynamicClickListener;

    /**
     * Maps a list index to the placeholder drawable id chosen for that video, so rebinding the
     * same index reuses the same placeholder. A missing key reads as -1.
     */
    private SparseIntArray videoOptions;

    private VideoAdapterListener videoListener;

    /**
     * Contructor for the adapter
     * @param context context of the application
     * @param videos videos videos linked to the adapter
     * @param dynamicListener reference to the object perform some action when click event
     */
    HomeVideoAdapter(Context context, ArrayList<Video> videos, DynamicRecyclerViewListener dynamicListener,
                     VideoAdapterListener videoListener) {
        videoOptions = new SparseIntArray();
        this.videos = videos;
        this.dynamicListener = dynamicListener;
        this.videoListener = videoListener;
        // starts with an extra cell shown after the videos
        this.lastCellState = LoadManager.LOAD_IN_PROGRESS;
        this.context = context;
    }

    /**
     * Returns the number of videos plus one when hasExtraCell is true. For example, 10 videos
     * while loading gives 11, and 10 videos after LOAD_NO_MORE gives 10.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        count += videos.size();
        if (hasExtraCell()) {
            count += 1;
        }
        return count;
    }

    /**
     * Positions below videos.size() are video cells. The one position after them is an error cell
     * only in LOAD_ERROR; every other state, LOAD_SUCCESS included, gets a loading cell.
     */
    @Override
    public int getItemViewType(int position) {
        if(position < videos.size()) {
            return VideoAdapterCell.VIDEO_ADAPTER_TYPE_VIDEO;
        }
        else if(lastCellState == LoadManager.LOAD_ERROR)
        {
            return VideoAdapterCell.VIDEO_ADAPTER_TYPE_ERROR;
        }
        else {
            return VideoAdapterCell.VIDEO_ADAPTER_TYPE_LOAD;
        }
    }

    /**
     * The position itself serves as the item id, so ids follow positions rather than particular
     * videos.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == VideoAdapterCell.VIDEO_ADAPTER_TYPE_VIDEO) {
            // The click listeners are built on the first video cell and then reused by every later
            // video cell instead of being created per holder.
            if (onDynamicClickListener == null) {
                onDynamicClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dynamicListener != null) {
                            dynamicListener.onItemClick((Integer) view.getTag());
                        }
                    }
                };
            }
            if (onFavClickListener == null) {
                onFavClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag holds the position from the last bind. indexOf then returns the
                        // first list entry equal to that video, and that index is what the
                        // listener receives.
                        int position = (Integer) view.getTag();
                        Video video = videos.get(position);
                        if (videoListener != null){
                            videoListener.onItemVideoFavoriteClick(videos.indexOf(video), video, (ImageView) view);
                        }
                    }
                };
            }

            // attachToRoot is false because the RecyclerView attaches the cell itself; attaching
            // it here would add it to the parent twice.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_video_cell, parent, false);
            vh = new VideoViewHolder(v);
            vh.itemView.setOnClickListener(onDynamicClickListener);
            ((VideoViewHolder) vh).favImageView.setOnClickListener(onFavClickListener);
        }
        else if (viewType == VideoAdapterCell.VIDEO_ADAPTER_TYPE_ERROR){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_error, parent, false);
            ErrorViewHolder holder = new ErrorViewHolder(v);
            // Each error cell gets its own listener, which forwards the retry tap to
            // dynamicListener.onRetryClick when a listener was given.
            holder.retryTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(dynamicListener != null) {
                        dynamicListener.onRetryClick();
                    }
                }
            });
            holder.errorTextView.setText(R.string.error_loading_videos);
            vh = holder;
        }
        else if (viewType == VideoAdapterCell.VIDEO_ADAPTER_TYPE_LOAD){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_load, parent, false);
            LoadViewHolder holder = new LoadViewHolder(v);
            holder.loadingTextView.setText(R.string.loading_videos);
            vh = holder;
        }
        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Holders are told apart with instanceof. An error holder matches neither branch, so
        // binding it only runs the bottom-of-list check further down.
        if (holder instanceof VideoViewHolder) {
            Video video = videos.get(position);
            VideoViewHolder videoHolder = (VideoViewHolder)holder;

            // These tags carry the position that the shared click listeners read back, so they
            // must be refreshed on every bind as holders get recycled.
            videoHolder.itemView.setTag(position);
            videoHolder.favImageView.setTag(position);

            videoHolder.titleTextView.setText(video.getTitle());

            int views = video.getViewCount();
            int shares = video.getShareCount();
            // getQuantityString picks the plural form from the count and also formats the count
            // into it. Without a context the text is empty.
            String viewText = context == null ? "" : context.getResources().getQuantityString(R.plurals.x_view, views, views);
            String shareText = context == null ? "" : context.getResources().getQuantityString(R.plurals.x_share, shares, shares);

            videoHolder.viewsTextView.setText(viewText);
            videoHolder.sharesTextView.setText(shareText);

            // A zero or negative duration hides the label. Otherwise it is split by 60 into a
            // whole part and a remainder; for 65 that gives 1 and 5. A remainder under 10 selects
            // time_x_0y instead of time_x_y.
            int time = video.getDuration();
            if (time <= 0) {
                videoHolder.timeTextView.setVisibility(View.GONE);
            }else if (time % 60 < 10) {
                videoHolder.timeTextView.setVisibility(View.VISIBLE);
                videoHolder.timeTextView.setText(context == null ? "" : String.format(context.getString(R.string.time_x_0y), (time / 60), (time % 60)));
            } else {
                videoHolder.timeTextView.setVisibility(View.VISIBLE);
                videoHolder.timeTextView.setText(context == null ? "" : String.format(context.getString(R.string.time_x_y), (time / 60), (time % 60)));
            }

            // A recycled holder may still hold a previous video's image or a pending Glide
            // request. Both are cleared before the new image is requested, so the old picture
            // cannot show on this cell.
            Glide.clear(videoHolder.recipeImageView);
            videoHolder.recipeImageView.setImageDrawable(null);

            setFavoriteImage(video, videoHolder.favImageView);
            setImageOption(video, videoHolder.recipeImageView);

        }
        else if(holder instanceof LoadViewHolder) {

            LoadViewHolder loadViewHolder = (LoadViewHolder)holder;
            // The rotation animation is restarted on every bind of the loading cell, because it
            // needs a context to load.
            if(context != null) {
                Animation animSlideRotate = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
                loadViewHolder.loadingImageView.startAnimation(animSlideRotate);
            }
        }

        // Paging starts once one of the last four positions, counting the extra cell, is bound.
        // With 20 videos plus a loading cell, the count is 21, so positions 17 to 20 each call
        // onReachBottom. The listener may therefore be called several times in a row. LOAD_NO_MORE
        // and LOAD_ERROR stop these calls.
        if (position >= getItemCount() - 4 && dynamicListener != null && lastCellState != LoadManager.LOAD_NO_MORE && lastCellState != LoadManager.LOAD_ERROR) {
            dynamicListener.onReachBottom();
        }
    }

    private void setFavoriteImage(Video video, ImageView favView) {

        // Shows the filled icon for favorites and the outline icon for the rest.
        if (video.isFavorite()) {
            favView.setImageResource(R.drawable.vd_dra_ic_fav_full_white);
        }
        else {
            favView.setImageResource(R.drawable.vd_dra_ic_fav_white);
        }
    }

    private void setImageOption(Video video, ImageView imageView) {

        // The placeholder is keyed by indexOf, so equal videos share one entry. The default id is
        // computed only the first time an index is seen and is then kept.
        int pos = videos.indexOf(video);
        int defaultOption;

        if (videoOptions.get(pos, -1) == -1){
            defaultOption = PictureHelper.getDefaultImageId(null);
            videoOptions.put(pos, defaultOption);
        }
        else{
            defaultOption = videoOptions.get(pos);
        }

        // When there is no thumbnail, Glide is not called, and the image stays empty after being
        // cleared in onBindViewHolder.
        if (video.getThumbnail() != null && imageView != null && imageView.getContext() != null) {
            Glide.with(imageView.getContext()).load(video.getThumbnail()
            ).placeholder(defaultOption).into(imageView);
        }

    }

    /**
     * Lists exactly the states that show the trailing cell; getItemCount and getItemViewType both
     * depend on this.
     */
    public boolean hasExtraCell() {
        return (lastCellState == LoadManager.LOAD_ERROR || lastCellState == LoadManager.LOAD_SUCCESS || lastCellState == LoadManager.LOAD_IN_PROGRESS);
    }

    /**
     * Only stores the state. The caller must notify the adapter so the item count and the trailing
     * cell are refreshed.
     */
    @Override
    public void setLastCellState(int lastCellState) {
        this.lastCellState = lastCellState;
    }

    /**
     * Looks up the subviews of fragment_video_cell once per holder so that binding needs no
     * further findViewById calls.
     */
    private static class VideoViewHolder extends RecyclerView.ViewHolder {

        final TextView titleTextView;
        final TextView viewsTextView;
        final TextView sharesTextView;
        final TextView timeTextView;
        final ImageView recipeImageView;
        final ImageView playImageView;
        final ImageView favImageView;
        final FrameLayout infoLayout;

        VideoViewHolder(View itemView) {
            super(itemView);
            recipeImageView = (ImageView) itemView.findViewById(R.id.image_recipe);
            playImageView = (ImageView) itemView.findViewById(R.id.image_play);
            favImageView = (ImageView) itemView.findViewById(R.id.image_fav);
            infoLayout = (FrameLayout) itemView.findViewById(R.id.layout_info);
            viewsTextView = (TextView) itemView.findViewById(R.id.text_views);
            sharesTextView = (TextView) itemView.findViewById(R.id.text_shares);
            timeTextView = (TextView) itemView.findViewById(R.id.text_time);
            titleTextView = (TextView) itemView.findViewById(R.id.text_title);
        }
    }

    private static class ErrorViewHolder extends RecyclerView.ViewHolder {

        final TextView errorTextView;
        final TextView retryTextView;

        ErrorViewHolder(View itemView) {
            super(itemView);
            errorTextView = (TextView) itemView.findViewById(R.id.text_error);
            retryTextView = (TextView) itemView.findViewById(R.id.text_retry);
        }
    }

    private static class LoadViewHolder extends RecyclerView.ViewHolder {

        final TextView loadingTextView;
        final ImageView loadingImageView;

        LoadViewHolder(View itemView) {
            super(itemView);
            loadingImageView = (ImageView) itemView.findViewById(R.id.image_loading);
            loadingTextView = (TextView) itemView.findViewById(R.id.text_load);
        }
    }

    /**
     * With SOURCE retention the annotation exists only in source. The int constants are the view
     * type values that getItemViewType returns and onCreateViewHolder compares against.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface VideoAdapterCell {
        //define the types of cell
        int VIDEO_ADAPTER_TYPE_VIDEO = 0, VIDEO_ADAPTER_TYPE_ERROR = 1, VIDEO_ADAPTER_TYPE_LOAD = 2;
    }

    /**
     * Receives favorite icon taps with the list index, the video and the icon view, so the caller
     * can change the icon directly.
     */
    interface VideoAdapterListener {
        void onItemVideoFavoriteClick(int position, Video video, ImageView favImageView);
    }
}
