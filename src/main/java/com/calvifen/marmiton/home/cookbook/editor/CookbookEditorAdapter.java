/*
 * Shows a list of categories as RecyclerView rows: each row gets the category label and, unless
 * the adapter is in edit mode, a tick on the row whose position equals indexTab. getItemViewType
 * splits rows into system and user types from Category.isSystem(), but both holder types inflate
 * the same layout and are bound the same way. One shared click listener reads the position that
 * onBindViewHolder stores as the row's tag and passes it to the RecyclerViewClickListener, so each
 * bind must set the tag before a click on that row reports the right position.
 */
package com.calvifen.marmiton.home.cookbook.editor;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.RecyclerViewClickListener;
import com.calvifen.marmiton.base.model.entity.Category;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class CookbookEditorAdapter extends RecyclerView.Adapter {

    private View.OnClickListener onClickListener;
    private ArrayList<Category> categories;
    /**
     * Position of the row that gets the tick when editCategory is false.
     */
    private int indexTab;
    private boolean editCategory;

    private final com.calvifen.marmiton.base.controller.RecyclerViewClickListener listener;

    public CookbookEditorAdapter(ArrayList<Category> categories, com.calvifen.marmiton.base.controller.RecyclerViewClickListener listener, boolean editCategory, int indexTab) {
        this.categories = categories;
        this.listener = listener;
        this.indexTab = indexTab;
        this.editCategory = editCategory;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        // Rows are recycled, so the tag is reset on every bind; the click listener casts it back
        // to Integer to report the current position.
        holder.itemView.setTag(position);

        Category category = categories.get(position);

        viewHolder.itemView.setBackgroundColor(Color.WHITE);
        viewHolder.titleTextView.setVisibility(View.VISIBLE);
        viewHolder.titleTextView.setText(category.getLabel());
        // In edit mode the right image view is not touched here at all.
        if (editCategory) {
            //On n'affiche pas l'image si on ajoute une catégorie
        } else {
            //Affichage de l'icone seulement pour la catégorie sélectionnée
            if (position == indexTab) {
                viewHolder.rightImageView.setVisibility(View.VISIBLE);
                viewHolder.rightImageView.setImageResource(R.drawable.vd_dra_ic_tick_orange);
            } else {
                // INVISIBLE rather than GONE keeps the image's space in the layout, and the
                // drawable is cleared so a recycled row that showed the tick no longer does.
                viewHolder.rightImageView.setVisibility(View.INVISIBLE);
                viewHolder.rightImageView.setImageDrawable(null);
            }
        }


    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        final Category category = categories.get(position);
        if (category.isSystem()) {
            return CookbookEditorAdapterCell.COOKBOOK_EDITOR_CATEGORY_SYSTEM;
        } else {
            return CookbookEditorAdapterCell.COOKBOOK_EDITOR_CATEGORY_USER;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Built lazily on the first holder creation and then reused by every row, since it reads
        // the position from the clicked view's tag.
        if (onClickListener == null) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Clicks are ignored when no listener was given; the tag is expected to be
                        // an Integer set in onBindViewHolder.
                        listener.onItemClick((Integer) view.getTag());
                    }
                }
            };
        }

        View itemView;
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_cookbook_editor_cell, parent, false);
        itemView.setOnClickListener(onClickListener);
        if (viewType == CookbookEditorAdapterCell.COOKBOOK_EDITOR_CATEGORY_SYSTEM) {
            final CategorySystemViewHolder viewHolder;
            viewHolder = new CategorySystemViewHolder(itemView);
            return viewHolder;
        } else if (viewType == CookbookEditorAdapterCell.COOKBOOK_EDITOR_CATEGORY_USER) {
            final CategoryUserViewHolder viewHolder;
            viewHolder = new CategoryUserViewHolder(itemView);
            return viewHolder;
        }

        // Only reached for a view type other than the two constants; getItemViewType returns only
        // those two.
        return null;

    }

    private static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        ImageView rightImageView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
            rightImageView = (ImageView) itemView.findViewById(R.id.image_right);
        }
    }

    public static class CategorySystemViewHolder extends CategoryViewHolder {

        CategorySystemViewHolder(View itemView) {
            super(itemView);


        }
    }

    private static class CategoryUserViewHolder extends CategoryViewHolder {

        CategoryUserViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Source-only retention: the annotation is just a holder for the int view-type constants used
     * by getItemViewType and onCreateViewHolder.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface CookbookEditorAdapterCell {
        int COOKBOOK_EDITOR_CATEGORY_SYSTEM = 1;
        int COOKBOOK_EDITOR_CATEGORY_USER = 2;
    }

}
