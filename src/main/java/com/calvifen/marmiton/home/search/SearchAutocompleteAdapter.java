/*
 * Feeds an autocomplete dropdown with at most two ingredient suggestions followed by recipe
 * suggestions. When there are none, it shows a single row that offers to search the typed text
 * instead. getFilter creates a HomeSearchAutocompleteFilter whose callback stores the query and
 * both result lists, then calls notifyDataSetChanged. getCount, getItem and getView read those two
 * lists as one sequence, ingredients first. Positions map straight onto the two fields rather than
 * onto the ArrayAdapter's own items.
 */
package com.calvifen.marmiton.home.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.view.search.SearchAutocompleteItemCellView;
import com.calvifen.marmiton.base.view.search.SearchNoAutocompleteItemCellView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SearchAutocompleteAdapter extends ArrayAdapter<Object> {

    private Context context;
    private SearchAutocompleteListener listener;
    /**
     * Holds the last query reported by the filter. It is shown in the no-results message and
     * passed to onSearchClick.
     */
    private String searchQuery = "";

    public interface SearchAutocompleteListener {
        public void onSearchClick(String query);
    }

    /**
     * Both lists start empty, but the filter callback may set either one to null, and getCount,
     * getItem and getView each check for that.
     */
    private List<FridgeIngredient> ingredients = new ArrayList<>();
    private List<Recipe> recipes = new ArrayList<>();

    public SearchAutocompleteAdapter(Context context,
                                     SearchAutocompleteListener listener) {
        super(context, 0);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getCount() {

        int count = (ingredients == null ? 0 : ingredients.size()) +
                    (recipes == null ? 0 : recipes.size());

        // When both lists are null or empty, the count is 1, so the dropdown still shows the one
        // no-results row built in getView.
        return count == 0 ? 1 : count;

    }

    @Override
    public Object getItem(int position) {

        Object obj;

        // Positions below the ingredient count map to ingredients, and the rest shift down by that
        // count into recipes. For example, with 2 ingredients and 3 recipes, position 3 gives
        // recipes.get(1). Positions past both lists return null.
        if (ingredients != null && position < ingredients.size()) {
            obj = ingredients.get(position);
        }
        else {
            position = (ingredients != null ? position - ingredients.size() : position);
            obj = recipes == null || position >= recipes.size() ? null : recipes.get(position);
        }

        return obj;

    }

    @Override
    public Filter getFilter() {
        // Each call creates a new filter, and its callback writes directly into this adapter's
        // fields.
        HomeSearchAutocompleteFilter filter = new HomeSearchAutocompleteFilter(context,
                new HomeSearchAutocompleteFilter.HomeSearchAutocompleteFilterListener() {
                    @Override
                    public void onFilterComplete(String query, List<FridgeIngredient> ingredients, List<Recipe> recipes) {

                        searchQuery = query;
                        // Only the first two ingredients are kept. subList returns a view backed
                        // by the list the filter passed in.
                        SearchAutocompleteAdapter.this.ingredients = ingredients == null ? null : ingredients.subList(0, Math.min(2, ingredients.size()));
                        SearchAutocompleteAdapter.this.recipes = recipes;

                        // Makes the dropdown call getCount and getView again against the new
                        // lists.
                        notifyDataSetChanged();

                    }
                });
        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;

        // This condition matches the case where getCount returns 1 for an empty result.
        if ((recipes == null || recipes.size() == 0) &&
            (ingredients == null || ingredients.size() == 0) ) {

            // A recycled view may be of the other cell class, so convertView is reused only when
            // its type matches this branch.
            if (convertView == null || !(convertView instanceof SearchNoAutocompleteItemCellView)) {
                view = new SearchNoAutocompleteItemCellView(getContext());
            }
            else {
                view = convertView;
            }

            SearchNoAutocompleteItemCellView ncell = (SearchNoAutocompleteItemCellView) view;
            ncell.setMessage(getContext().getString(R.string.search_no_autocomplete_text, searchQuery));
            // A new listener replaces any left on a reused cell. It reads searchQuery when
            // clicked, not when bound.
            ncell.getSearchButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSearchClick(searchQuery);
                    }
                }
            });

        }
        else {

            if (convertView == null || !(convertView instanceof SearchAutocompleteItemCellView)) {
                view = new SearchAutocompleteItemCellView(getContext());
            }
            else {
                view = convertView;
            }

            Object obj = getItem(position);

            // A null item, past the end of both lists, leaves the cell as it was and returns it.
            if (obj != null) {

                SearchAutocompleteItemCellView cell = (SearchAutocompleteItemCellView)view;

                if (obj instanceof FridgeIngredient) {

                    cell.setTitle(((FridgeIngredient)obj).getName());

                    String url = PictureHelper.getPictureUrlForView(((FridgeIngredient)obj).getPictures(),
                            cell.getImageView());

                    // The old picture is cleared before Glide starts loading, so a reused cell
                    // does not briefly show the previous item's image.
                    cell.getImageView().setImageDrawable(null);

                    if (cell.getImageView() != null &&
                            cell.getImageView().getContext() != null) {
                        Glide.with(cell.getImageView().getContext())
                                .load(url)
                                .into(cell.getImageView());
                    }

                }
                else if (obj instanceof Recipe) {

                    cell.setTitle(((Recipe)obj).getTitle());

                    String url = PictureHelper.getPictureUrlForView(((Recipe)obj).getPictures(),
                            cell.getImageView());

                    cell.getImageView().setImageDrawable(null);

                    if (cell.getImageView() != null &&
                            cell.getImageView().getContext() != null) {
                        Glide.with(cell.getImageView().getContext())
                                .load(url)
                                .into(cell.getImageView());
                    }

                }

            }

        }


        return view;
    }
}
