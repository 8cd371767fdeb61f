/*
 * Renders a mixed list of section headers and recipe rows inside the ad-aware base adapter, which
 * calls getAdapterView with positions already shifted past any banner row. Each row kind has its
 * own layout and holder class, and a recycled view is reused only when its holder matches the
 * item's kind. The holder field is shared scratch state: getAdapterView clears it, inflate fills
 * it, and the binding code then reads it, so these steps must run in that order on one thread.
 */
package com.calvifen.marmiton.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.object.Recipe;
import com.calvifen.marmiton.object.SectionItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GreatClassicDetailBaseAdapter extends MarmitonSmartBaseAdapter<Object> {

	private ViewHolder holder;
	protected LayoutInflater inflater;

	public GreatClassicDetailBaseAdapter(Context ctx, ArrayList<Object> items) {
		super(ctx, items);
		if (ctx != null) {
			this.inflater = LayoutInflater.from(ctx);
		}
		this.items = items;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so no row can be told apart by its id.
		return 0;
	}

	@Override
	public View getAdapterView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		// Cleared so a holder left over from an earlier row is never bound; a null item skips
		// everything and returns convertView exactly as passed in.
		holder = null;
		if (item != null) {
			if (convertView == null) {
				convertView = inflate(item, parent);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled view built for the other row kind, or one with no holder tag
				// (instanceof is false for null), is replaced, because casting its holder to the
				// wrong class would throw ClassCastException.
				if ((item instanceof SectionItem && !(holder instanceof GreatClassicSectionViewHolder))
						|| (item instanceof Recipe && !(holder instanceof RecipeEntryViewHolder))) {
					convertView = inflate(item, parent);
				}
			}

			// Items that are neither SectionItem nor Recipe still get a view, but nothing is bound
			// into it.
			if (item instanceof SectionItem) {
				((GreatClassicSectionViewHolder) holder).titleItem.setText(((SectionItem) item).getTitle());
			} else if (item instanceof Recipe) {
				// Images are requested at the 80x80 size key.
				ImageLoader.getInstance().displayImage(((Recipe) item).getPictureUrl("80x80"), ((RecipeEntryViewHolder) holder).imageRecipe);
				((RecipeEntryViewHolder) holder).titleRecipe.setText(((Recipe) item).getTitle());				
				((RecipeEntryViewHolder) holder).categoryRecipe.setText(((Recipe) item).getDishType().getLabel());

				int rating = ((Recipe) item).getRating();
				// Five star slots, one visible per rating point: a rating of 3 shows stars 0 to 2
				// and hides 3 and 4, using INVISIBLE so the row keeps its width; a rating of 0 or
				// less hides all five.
				for (int i = 0; i < 5; i++) {
					if (i < rating) {
						((RecipeEntryViewHolder) holder).rateImageRecipe.get(i).setVisibility(View.VISIBLE);
					} else {
						((RecipeEntryViewHolder) holder).rateImageRecipe.get(i).setVisibility(View.INVISIBLE);
					}
				}

				int ratingCount = ((Recipe) item).getRatingCount();
				// Without a context the rate text is not set, so a recycled row keeps its previous
				// text.
				if (context != null) {
					String rateText;
					// Zero ratings give an empty string, which also clears text left over from a
					// recycled row; 1 uses the singular label and any other count the plural, so
					// 12 becomes "12 " followed by the plural label.
					if (ratingCount == 0) {
						rateText = "";
					} else if (ratingCount == 1) {
						rateText = ratingCount + " " + context.getString(R.string.activity_recipes_list_cell_rate);
					} else {
						rateText = ratingCount + " " + context.getString(R.string.activity_recipes_list_cell_rates);
					}
					((RecipeEntryViewHolder) holder).rateTextRecipe.setText(rateText);
				}
			}
		}
		return convertView;
	}

	private View inflate(Object item, ViewGroup parent) {
		View v;
		// Recipes get the entry layout; any other item falls through to the section layout.
		if (item instanceof Recipe) {
			holder = new RecipeEntryViewHolder();
			v = inflater.inflate(R.layout.great_classic_item_entry, parent, false);
			if (v != null) {
				((RecipeEntryViewHolder) holder).imageRecipe = (ImageView) v.findViewById(R.id.recipe_image);
				((RecipeEntryViewHolder) holder).titleRecipe = (TextView) v.findViewById(R.id.recipe_title);
				((RecipeEntryViewHolder) holder).categoryRecipe = (TextView) v.findViewById(R.id.recipe_category);
				((RecipeEntryViewHolder) holder).rateImageRecipe = new ArrayList<ImageView>();
				((RecipeEntryViewHolder) holder).rateImageRecipe.add((ImageView) v.findViewById(R.id.recipe_rate_1));
				((RecipeEntryViewHolder) holder).rateImageRecipe.add((ImageView) v.findViewById(R.id.recipe_rate_2));
				((RecipeEntryViewHolder) holder).rateImageRecipe.add((ImageView) v.findViewById(R.id.recipe_rate_3));
				((RecipeEntryViewHolder) holder).rateImageRecipe.add((ImageView) v.findViewById(R.id.recipe_rate_4));
				((RecipeEntryViewHolder) holder).rateImageRecipe.add((ImageView) v.findViewById(R.id.recipe_rate_5));
				((RecipeEntryViewHolder) holder).rateTextRecipe = (TextView) v.findViewById(R.id.recipe_rate_text);
				// The tag lets getAdapterView recover this holder when the view is recycled; if
				// inflation returned null the holder is still assigned but nothing is tagged.
				v.setTag(holder);
			}
		} else {
			holder = new GreatClassicSectionViewHolder();
			v = inflater.inflate(R.layout.great_classic_item_section, parent, false);
			if (v != null) {
				((GreatClassicSectionViewHolder) holder).titleItem = (TextView) v.findViewById(R.id.section_title);
				v.setTag(holder);
			}
		}
		return v;
	}

	/**
	 * Empty common type so a single field can hold either holder kind.
	 */
	static abstract class ViewHolder {
	}

	static class GreatClassicSectionViewHolder extends ViewHolder {
		public TextView titleItem;
	}

	static class RecipeEntryViewHolder extends ViewHolder {
		ImageView imageRecipe;
		TextView titleRecipe;
		TextView categoryRecipe;
		/**
		 * Star views in order from the first to the fifth, indexed directly by the rating loop.
		 */
		ArrayList<ImageView> rateImageRecipe;
		TextView rateTextRecipe;
	}

	public void setItems(ArrayList<Object> items) {
		// Keeps the given list reference rather than a copy and redraws; getItems returns that
		// same list.
		this.items = items;
		notifyDataSetChanged();
	}

	public ArrayList<Object> getItems() {
		return items;
	}
}
