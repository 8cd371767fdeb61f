/*
 * Shows a recipe's reviews in a RecyclerView, mixing the row kinds of the sealed ReviewWrapper:
 * reviews, banner ads and a bottom loading row, with blocked reviews given their own view type.
 * getItemViewType maps each wrapper to a view type constant, onCreateViewHolder builds the
 * matching ReviewBaseViewHolder, and that holder's bind fills the row. setItems replaces the list
 * and then inserts ads at the adsIndex positions, while refreshAds adds or drops the loading row.
 * Likes and reports are not applied here; clicks are forwarded to likeReviewListener and
 * onReportReviewClicked.
 */
package com.calvifen.marmiton.androidApp.ui.recipe

import android.content.Context
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.ads2.AdLoader
import app.binding.ListBottomLoaderItemBinding
import app.binding.ReviewBlockedListItemBinding
import app.binding.ReviewListItemBinding
import app.binding.SearchAdItemBinding
import app.list.SelectableListAdapter
import app.ui.formatInstantDate
import app.ui.formatTime
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.review.ReviewEntity
import io.didomi.sdk.Log
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import ads.AdType

class ReviewAdapter(
    context: Context,
    private val adsIndex: List<Int> = listOf(),
    private val onReportReviewClicked: (review: ReviewEntity, blockUser:Boolean, confirmationDialog: Boolean)->Unit
) : SelectableListAdapter<ReviewAdapter.ReviewWrapper, ReviewAdapter.ReviewBaseViewHolder>(context) {

    /**
     * Each index is checked against the current size in adsIndex order, after any earlier ad has
     * been inserted. Later entries therefore count earlier ads; an index at or beyond the list
     * size is skipped.
     */
    private fun insertAds() {
        adsIndex.forEach { index ->
            if (items.size > index) {
                insertAt(index, ReviewWrapper.Ad(AdType.BANNER_RECIPE_DYNFEED, index))
            }
        }
    }

    companion object{
        private const val VIEW_TYPE_ITEM     = 1
        private const val VIEW_TYPE_BOTTOM_LOADER  = 2
        private const val VIEW_TYPE_AD = 3
        private const val VIEW_TYPE_HIDDEN_REVIEW = 4

    }

    /**
     * Optional: if it is unset, like clicks do nothing. It receives the review, its adapter
     * position, the requested like state and the resulting count.
     */
    var likeReviewListener: ((reviewEntity: ReviewEntity, position: Int, like: Boolean, likeCount : Int)->Unit)? = null

    sealed class ReviewWrapper {
        /**
         * isLoading, isUseful and likesCount are vars copied from the entity, so a row's like
         * state can change while the entity stays as loaded. `== true` gives false unless the
         * entity's value is exactly true.
         */
        data class Review(
            val review: ReviewEntity,
            var isLoading:Boolean = false,
            var isUseful: Boolean = review.isUseful == true,
            var likesCount : Int = review.likesCount) : ReviewWrapper()
        /**
         * position, when present, is forwarded to the ad loader under the key "index".
         */
        data class Ad(val adType: AdType, val position: Int?): ReviewWrapper()
        class LoadingWrapper : ReviewWrapper()
    }

    inner class ReviewViewHolder(private val binding: ReviewListItemBinding) : ReviewBaseViewHolder(binding.root) {
        private fun onLikeClick(review: ReviewWrapper.Review, view: View){
            // The wrapper is not changed here; the listener gets the toggled state and predicted
            // count. For example, isUseful true with 5 likes sends like=false and 4, and isUseful
            // false with 5 sends like=true and 6.
            likeReviewListener?.invoke(review.review,adapterPosition,!review.isUseful,if(review.isUseful) review.likesCount-1 else review.likesCount+1)
        }

        private fun onReportMenuItemClick(review: ReviewWrapper.Review, item: MenuItem): Boolean{
            // menuReport gives blockUser=false and confirmationDialog=false, while
            // menuReportAndBlock gives true and true. Any other item id would give blockUser=true
            // without a confirmation dialog.
            onReportReviewClicked.invoke(review.review,
                item.itemId!=R.id.menuReport,
                item.itemId==R.id.menuReportAndBlock)
            // Returning true tells PopupMenu the click was handled.
            return true
        }

        private fun showReportMenu(review: ReviewWrapper.Review, view: View){
            PopupMenu(getContext(),view).run {
                menuInflater.inflate(R.menu.menu_report_review,menu)
                setOnMenuItemClickListener{
                    onReportMenuItemClick(review,it)
                }
                show()
            }
        }

        private fun setLoadingState(isLoading:Boolean){
            if(isLoading){
                // INVISIBLE rather than GONE keeps the space of the hidden views, so the row does
                // not shift while the progress bar shows.
                binding.tvNumberLike.visibility = View.INVISIBLE
                binding.ibLikeReview.visibility = View.INVISIBLE
                binding.pbLikeReview.visibility = View.VISIBLE
            } else {
                binding.tvNumberLike.visibility = View.VISIBLE
                binding.ibLikeReview.visibility = View.VISIBLE
                binding.pbLikeReview.visibility = View.INVISIBLE
            }
        }

        override fun bind(item: ReviewWrapper?) {
            // Items that are not Review wrappers leave the row as it is.
            val reviewWrapper = item as? ReviewWrapper.Review
            reviewWrapper?.let { review ->
                if (review.review.blockedByUser) {
                    //Here hidden review
                    binding.root.visibility = View.GONE
                }else{
                    // Reset explicitly because a recycled holder may have been set to GONE for a
                    // blocked review.
                    binding.root.visibility = View.VISIBLE
                    binding.tvAuthorReview.text = review.review.author.name
                    binding.rsRating.setRating(review.review.rating.toFloat())
                    binding.ibLikeReview.setImageResource(if(review.isUseful) R.drawable.ic_thumb_fill else R.drawable.ic_thumb_empty )
                    // Listeners are set again on every bind so a recycled holder acts on the
                    // review it now shows.
                    binding.ibLikeReview.setOnClickListener{ view->
                        onLikeClick(review,view)
                    }
                    binding.tvNumberLike.text = review.likesCount.toString()
                    binding.tvDateReview.text = getContext().getString(
                        R.string.format_date_time,
                        review.review.dateTime.formatInstantDate(),
                        review.review.dateTime.formatTime()
                    )
                    binding.tvReview.text = review.review.content

                    // The avatar text is the first character of the author's name.
                    val authorName = (review.review.author.name).first()
                    binding.tvPictoAuthor.text = authorName.toString()

                    binding.btnMenuReport.setOnClickListener{ view->
                        showReportMenu(review,view)
                    }
                    setLoadingState(review.isLoading)
                }

            }
        }
    }

    inner class HiddenReviewViewHolder(private val binding: ReviewBlockedListItemBinding):ReviewBaseViewHolder(binding.root) {

        override fun bind(item: ReviewWrapper?) {
        }
    }

    inner class AdViewHolder(private val binding: SearchAdItemBinding) : ReviewBaseViewHolder(binding.root) {
        private var adJob: Job? = null
        override fun bind(item: ReviewWrapper?) {
            Log.e("[ADS] should load something")
            (item as? ReviewWrapper.Ad)?.let { adModel ->
                adJob?.cancel()
                adJob = null
                binding.adContainer.removeAllViews()
                // fetch a previously loaded banner from our local cache if it has already loaded it at least once
                if (getAdView(adapterPosition) != null) {
                    (getAdView(adapterPosition)?.parent as? FrameLayout)?.removeAllViews()
                    binding.adContainer.addView(getAdView(adapterPosition))
                } else {
                    // Captured now because adapterPosition can change before the banner arrives,
                    // and the cache must use the position at which loading began.
                    val boundPosition = adapterPosition
                    // The load runs in the activity's lifecycleScope, so it ends with that
                    // lifecycle; if the context is not an AppCompatActivity, nothing is loaded and
                    // adJob stays null.
                    adJob = (this@ReviewAdapter.getContext() as? AppCompatActivity)?.lifecycleScope?.launch {
                        // catch logs load errors so they do not escape the coroutine; each emitted
                        // view is cached for later binds of this position.
                        AdLoader.loadBanner(binding.adContainer, adModel.adType, adModel.position?.let { mapOf("index" to it) } ?: emptyMap()).catch {
                            Log.e("[ADS] ERROR LOADING AD")
                        }.collect {
                            Log.e("[ADS] VIEW IS OK")
                            // The view is cached under the holder's position at the moment
                            // loading started.
                            putAdView(boundPosition, view = it)
                        }
                    }
                }
            }
        }
    }

    inner class ProgressViewHolder(private val binding: ListBottomLoaderItemBinding):ReviewBaseViewHolder(binding.root) {

        override fun bind(item: ReviewWrapper?) {

        }
    }


    override fun setItems(elem: List<ReviewWrapper>) {
        super.setItems(elem)
        // Ads are inserted after every full replacement, so adsIndex positions refer to the new
        // list including earlier ads.
        insertAds()
    }

    fun refreshAds(addLoader: Boolean) {
        // Every loading row is removed first, so at most one loader is left at the end when
        // addLoader is true.
        items.filterIsInstance<ReviewWrapper.LoadingWrapper>().toList().forEach {
            remove(it)
        }
        if(addLoader) {
            add(ReviewWrapper.LoadingWrapper())
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (val item = getItem(position)) {
            is ReviewWrapper.Review -> {
                // Blocked reviews get their own view type and are shown with the hidden-review
                // layout.
                when((getItem(position) as ReviewWrapper.Review).review.blockedByUser){
                    true -> {
                        VIEW_TYPE_HIDDEN_REVIEW
                    }
                    false -> {
                        VIEW_TYPE_ITEM
                    }
                }
            }
            is ReviewWrapper.LoadingWrapper -> VIEW_TYPE_BOTTOM_LOADER
            is ReviewWrapper.Ad -> VIEW_TYPE_AD
            // A missing item maps to -1, which onCreateViewHolder rejects by throwing.
            null -> -1
        }
    }

    abstract class ReviewBaseViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: ReviewWrapper?)
    }

    override fun onBindViewHolder(holder: ReviewBaseViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewBaseViewHolder {
        return when (viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            VIEW_TYPE_ITEM -> ReviewViewHolder(ReviewListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            VIEW_TYPE_BOTTOM_LOADER -> ProgressViewHolder(ListBottomLoaderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            VIEW_TYPE_AD -> AdViewHolder(SearchAdItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            VIEW_TYPE_HIDDEN_REVIEW -> HiddenReviewViewHolder(ReviewBlockedListItemBinding.inflate(LayoutInflater.from(parent.context),parent,false))
            else -> {
                throw Exception("Unknown view type")
            }
        }
    }
}
