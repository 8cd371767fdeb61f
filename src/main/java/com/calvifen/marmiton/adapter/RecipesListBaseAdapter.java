/*
 * Shows recipes as list rows and appends more as the user scrolls, with a footer view that stays
 * visible while more results remain. getAdapterView binds one Recipe into a cached
 * RecipesListViewHolder and, when the row three from the end is bound, calls loadRecipesNext; that
 * runs a RecipesRequestTask whose result returns in onTaskEnd, which merges new recipes by id and
 * refreshes the list. adapterState and countRequest are shared by these methods: DOWNLOADING
 * blocks a second load, STOPPED ends loading, and countRequest caps the retries of one load.
 */
package com.calvifen.marmiton.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvifen.common.smart.SmartBaseAdapter;
import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.enums.AdapterEnum;
import com.calvifen.marmiton.object.Recipe;
import com.calvifen.marmiton.task.RecipesRequestTask;
import com.calvifen.marmiton.util.UrlGenerator;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

/**
 * This adapter is used to display a list of recipes object in list view
 */
public class RecipesListBaseAdapter extends SmartBaseAdapter implements RequestTaskListener {
	
	private Context context;

	/**
	 * Not stored per row: inflateView or the convertView tag sets it, and the same getAdapterView
	 * call then reads it.
	 */
	private RecipesListViewHolder holder;

	private String urlListWithoutIndex;
	private RecipesRequestTask recipesListRequestTask;

	/**
	 * Attempts made for the current load; reset when a new load starts from getAdapterView, capped
	 * at five in loadRecipesNext.
	 */
	private int countRequest;
	private AdapterEnum adapterState;

	// Weak reference to footer view
	private WeakReference<View> weakFooterView;
	
	/**
     * 
     * @param context				 : the current context
     * @param objects				 : the list of recipes object
     * @param urlListWithoutIndex    : the url of recipes list
     * @param footerView             : the view use to load more recipes
     */
	public RecipesListBaseAdapter(Context context, ArrayList<Recipe> objects, String urlListWithoutIndex, View footerView) {
		super(context);
		this.context = context;
		items.addAll(objects);
		this.urlListWithoutIndex = urlListWithoutIndex;
		adapterState = AdapterEnum.NONE;
		// The footer is held weakly so the adapter does not keep it alive; when it is null or has
		// been collected, footer updates are skipped.
		weakFooterView = footerView != null ? new WeakReference<>(footerView) : null;
	}
	
	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
        return 0;
    }

    /**
     * This class contain all object use on the view of list
     */
    public static class RecipesListViewHolder {
        ImageView imageRecipe;
        TextView titleRecipe;
        TextView categoryRecipe;
        TextView rateTextRecipe;
        TextView sponsorizedRecipe;
        ArrayList<ImageView> rateImageRecipe;
    }

    /**
     * This is the callback use when the task is finished, This method can load more recipe if we need and refresh the view
     * @param requestTask   the current task
     */
	@Override
	public void onTaskEnd(RequestTask requestTask) {
		// A null task or an empty result falls through to another loadRecipesNext, which counts
		// toward the five-attempt cap.
		if (requestTask != null) {
			ArrayList<Recipe> recipesNext = ((RecipesRequestTask) requestTask).getRecipes();
			int nbTotalItems = ((RecipesRequestTask) requestTask).getTotalItems();
			if (recipesNext != null && !recipesNext.isEmpty()) {
				// Skip recipes already in the list
				for (Recipe recipe : recipesNext) {
					// Each incoming recipe is checked against every item by id, so a batch that
					// overlaps the list adds only the new recipes.
					boolean isExist = false;
					for (Object recipeIn : items) {
						if (recipeIn instanceof Recipe) {
							if (((Recipe) recipeIn).getId() == recipe.getId()) {
								isExist = true;
								break;
							}
						}
					}
					if (!isExist)
						items.add(recipe);
				}
				View footerView = weakFooterView != null ? weakFooterView.get() : null;
				// Loading stops once the list holds the reported total, e.g. total 50 and 50
				// items, and the footer is hidden under the same condition.
				adapterState = nbTotalItems <= items.size() ? AdapterEnum.STOPPED : AdapterEnum.NONE;
				if (footerView != null) {
					footerView.setVisibility(nbTotalItems <= items.size() ? View.GONE : View.VISIBLE);
				}
				notifyDataSetChanged();
				return;
			}
		}
		loadRecipesNext();
	}

    /**
     * This method initialize the view with main view behavior and more
     * @param parent    View
     * @return the view of cell
     */
	private View inflateView(ViewGroup parent) {
		// Stores the holder, with the five star images in order, as the row's tag so later binds
		// can reuse them.
		View retView = inflater.inflate(R.layout.fragment_recipes_list_cell, parent, false);
		if (retView != null) {
			holder = new RecipesListViewHolder();
			holder.imageRecipe = (ImageView) retView.findViewById(R.id.recipe_image);
			holder.titleRecipe = (TextView) retView.findViewById(R.id.recipe_title);
			holder.categoryRecipe = (TextView) retView.findViewById(R.id.recipe_category);
			holder.rateImageRecipe = new ArrayList<ImageView>();
			holder.rateImageRecipe.add(((ImageView) retView.findViewById(R.id.recipe_rate_1)));
			holder.rateImageRecipe.add(((ImageView) retView.findViewById(R.id.recipe_rate_2)));
			holder.rateImageRecipe.add(((ImageView) retView.findViewById(R.id.recipe_rate_3)));
			holder.rateImageRecipe.add(((ImageView) retView.findViewById(R.id.recipe_rate_4)));
			holder.rateImageRecipe.add(((ImageView) retView.findViewById(R.id.recipe_rate_5)));
			holder.rateTextRecipe = (TextView) retView.findViewById(R.id.recipe_rate_text);
			holder.sponsorizedRecipe = (TextView) retView.findViewById(R.id.recipe_sponsoring);
			retView.setTag(holder);
			return retView;
		} else {
			return null;
		}
	}
	
	@Override
	public View getAdapterView(final int position, View convertView, ViewGroup parent) {
		View retView;
		// Items are cast to Recipe here; a null item leaves convertView unchanged.
		final Recipe object = (Recipe) items.get(position);
		if (object != null) {
			if (convertView == null) {
				retView = inflateView(parent);
			} else {
				// A recycled view is reused only if it carries a holder tag; otherwise a fresh row
				// is inflated.
				holder = (RecipesListViewHolder) convertView.getTag();
				if (holder == null) {
					retView = inflateView(parent);
				} else  {
					retView = convertView;
				}
			}
			ImageLoader.getInstance().displayImage(object.getPictureUrl("80x80"), holder.imageRecipe);
			holder.titleRecipe.setText(object.getTitle());
			holder.categoryRecipe.setText(object.getDishType().getLabel());
			int nb_feur = object.getRating();
			// Shows as many stars as the rating, e.g. rating 3 shows the first three and makes the
			// last two INVISIBLE, keeping their space; a rating above 5 shows all five and 0 or
			// less shows none.
			for (int i = 0; i < 5; ++i) {
				if (i < nb_feur) {
					holder.rateImageRecipe.get(i).setVisibility(View.VISIBLE);
				} else {
					holder.rateImageRecipe.get(i).setVisibility(View.INVISIBLE);
				}
			}
			holder.sponsorizedRecipe.setVisibility((object.isBrandRecipe() ? View.VISIBLE : View.INVISIBLE));

            // For brand recipes an analytics event is sent on every bind of the row, including
            // rebinds while scrolling, with a new tracker each time.
            if (object.isBrandRecipe() && this.context != null) {
                final Resources res = this.context.getResources();

                if (res != null) {
                    Tracker t = GoogleAnalytics.getInstance(this.context).newTracker(res.getString(R.string.ga_trackingId));

                    // Enable Advertising Features.
                    t.enableAdvertisingIdCollection(true);
                    t.setScreenName("search-results");
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("search-result")
                            .setAction("search-action")
                            .setLabel(object.getBrandName() + " " + object.getTitle())
                            .build());
                }
            }

			String rateTextToSet;
			int nbRates = object.getRatingCount();
			// No text for zero ratings, the singular label for one, otherwise the count with the
			// plural label, e.g. "12 " followed by the plural string.
			if (nbRates == 0) {
                rateTextToSet = "";
            } else if (nbRates == 1) {
                rateTextToSet = nbRates + " " + this.context.getString(R.string.activity_recipes_list_cell_rate);
            } else {
                rateTextToSet = nbRates + " " + this.context.getString(R.string.activity_recipes_list_cell_rates);
            }

			holder.rateTextRecipe.setText(rateTextToSet);

			//lazy loading
			if (position == (items.size() - 3) && adapterState == AdapterEnum.NONE) {
				// Load More
				adapterState = AdapterEnum.DOWNLOADING;
				// Fires only when exactly the row three from the end is bound, e.g. position 17 of
				// 20; with fewer than three items the target is negative and no load starts here.
				// The count is reset so the new load gets its full five attempts.
				countRequest = 0;
				loadRecipesNext();
			}

			return retView;
		}
		return convertView;
	}

	/**
     * Load the next data for list.
     */
	private void loadRecipesNext() {
		// Counted before the cap check, so the fifth attempt is the one that stops.
		countRequest++;
		// Stop task if run
		if (recipesListRequestTask != null) {
			recipesListRequestTask.cancel(true);
			recipesListRequestTask = null;
		}

		// After too many failed attempts, loading stops for good and the user is told once.
		if (countRequest >= 5) {
            // Exceed loading attempts
            if (this.context != null) {
                Toast.makeText(context, context.getString(R.string.error_loading_recipes_list_next), Toast.LENGTH_SHORT).show();
            }
        adapterState = AdapterEnum.STOPPED;
		} else {
			// The first value is one more than the number of items held, and the second is the
			// item count itself, e.g. 20 items give 21 and 20.
			URL urlList = UrlGenerator.addIndexURL(urlListWithoutIndex, items.size() + 1, items.size());
			recipesListRequestTask = new RecipesRequestTask(context, this, urlList);
			recipesListRequestTask.execute(new Void[]{null, null, null});
		}
	}

}
