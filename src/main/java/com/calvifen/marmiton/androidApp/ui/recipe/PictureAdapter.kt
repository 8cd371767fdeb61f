/*
 * Feeds a slideshow RecyclerView with pictures held in mutable PictureWrapper objects. It keeps
 * one wrapper with a null picture at the end of the list as a placeholder. updatePictures adds
 * pictures in batches: it fills the trailing placeholder with the first new picture, then adds the
 * rest plus a fresh placeholder. Row ids come from each picture's id.
 */
package com.calvifen.marmiton.androidApp.ui.recipe

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.SlideshowPictureBinding
import app.list.SelectableListAdapter
import app.ui.setPicture
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.resources.PictureEntity

class PictureAdapter(context: Context):
    SelectableListAdapter<PictureAdapter.PictureWrapper, PictureAdapter.PictureViewHolder>(
        context
    ) {

    init {
        // getItemId supplies these ids, so the placeholder row, which has no picture, reports
        // NO_ID.
        setHasStableIds(true)
    }

    /**
     * picture is a var so updatePictures can fill the trailing placeholder in place instead of
     * replacing it.
     */
    class PictureWrapper(var picture: PictureEntity?)

    /**
     * Example: with an empty list and pictures [A, B], the list becomes [A, B, null]. A later call
     * with [C, D] sets the placeholder to C, refreshes that row, then adds [D, null], giving [A,
     * B, C, D, null]. If the last item is a placeholder and pictures is empty, nothing changes.
     */
    fun updatePictures(pictures: List<PictureEntity>){
        var startIndex = 0
        items.also { items ->
            if(items.isEmpty() || items.last().picture != null){
                // items is empty OR its last element is not a placeholder
                addAll(
                    pictures.subList(startIndex, pictures.size)
                        .map { PictureWrapper(it) }
                        .plus(PictureWrapper(null)) // placeholder at the end
                )
            }
            else if (pictures.isNotEmpty()) { // last element is a placeholder
                items.last().picture = pictures.first()
                // we notify its view to update its picture
                notifyItemChanged(items.lastIndex)
                startIndex = 1
                // items, the first new element is the old placeholder, so there is no need to add it again
                addAll(
                    pictures.subList(startIndex, pictures.size)
                        .map { PictureWrapper(it) }
                        .plus(PictureWrapper(null)) // placeholder at the end
                )
            }
        }
    }

    fun removePlaceholders(){
        items.mapIndexedNotNull { index, hashableVideoWrapper ->
            if (hashableVideoWrapper.picture == null) index else null
        }.forEach {
            removeAt(it)
        }
    }

    override fun getItemId(position: Int): Long {
        // A missing wrapper or a null picture yields NO_ID; otherwise the id's hashCode is widened
        // to Long.
        return getItem(position)?.picture?.id?.hashCode()?.toLong() ?: RecyclerView.NO_ID
    }

    override fun onBindViewHolder(holder: PictureViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PictureViewHolder {
        val binding = SlideshowPictureBinding.inflate(LayoutInflater.from(getContext()), parent, false)
        return PictureViewHolder(binding)
    }

    inner class PictureViewHolder(private val binding: SlideshowPictureBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind(wrapper: PictureWrapper?) {
            // A placeholder wrapper passes a null picture here, with a transparent placeholder
            // colour.
            binding.pictureImage.setPicture(wrapper?.picture, placeholderColor = R.color.transparent)
        }
    }
}
