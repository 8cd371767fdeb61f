/*
 * Renders a history list that mixes section headers and recipe entries as a plain BaseAdapter with
 * no ad row, so list positions map straight to item indexes. Each kind uses its own layout and
 * holder, and a recycled view is reused only when its tag holds the matching holder type. The
 * holder field is shared between getView and inflate: getView clears it, inflate fills it, and
 * binding reads it afterwards, so this order must hold.
 */
package com.calvifen.marmiton.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.object.Recipe;
import com.calvifen.marmiton.object.SectionItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HistoricalBaseAdapter extends BaseAdapter {

	private ViewHolder holder;
	private ArrayList<Object> items;
	protected LayoutInflater inflater;
	/**
	 * Kept only to look up the singular and plural rating labels.
	 */
	private Context context;
	
	public HistoricalBaseAdapter(Context ctx, ArrayList<Object> items) {
		super();
		if (ctx != null) {
			this.inflater = LayoutInflater.from(ctx);
		}		
		this.items = items;
		this.context = ctx;
	}
	
	@Override
	public int getCount() {
		// A null list gives an empty adapter instead of an exception.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no list is set; an index outside the list still throws from
		// ArrayList.get.
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		// Reset so binding never uses a holder from an earlier row; a null item returns
		// convertView as passed in.
		holder = null;
		if (item != null) {
			if (convertView == null) {
				convertView = inflate(item, parent);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled view of the other kind, or with no tag at all (instanceof is false
				// for null), is replaced so the casts below cannot throw ClassCastException.
				if ((item instanceof SectionItem && !(holder instanceof HistoricalSectionViewHolder))
						|| (item instanceof Recipe && !(holder instanceof HistoricalEntryViewHolder))) {
					convertView = inflate(item, parent);
				}
			}
			
			// Items of any other class get a view with nothing bound into it.
			if (item instanceof SectionItem) {
				((HistoricalSectionViewHolder) holder).titleItem.setText(((SectionItem) item).getTitle());
			} else if (item instanceof Recipe) {
				// Entry images are requested at the 110x82 size key.
				ImageLoader.getInstance().displayImage(((Recipe) item).getPictureUrl("110x82"), ((HistoricalEntryViewHolder) holder).imageRecipe);
				((HistoricalEntryViewHolder) holder).titleRecipe.setText(((Recipe) item).getTitle());				
				((HistoricalEntryViewHolder) holder).categoryRecipe.setText(((Recipe) item).getDishType().getLabel());

				int rating = ((Recipe) item).getRating();
				// Five star slots, one visible per rating point: a rating of 2 shows stars 0 and 1
				// and hides 2 to 4; INVISIBLE keeps the row's width, and a rating of 5 or more
				// shows all five.
				for (int i = 0; i < 5; i++) {
					if (i < rating) {
						((HistoricalEntryViewHolder) holder).rateImageRecipe.get(i).setVisibility(View.VISIBLE);
					} else {
						((HistoricalEntryViewHolder) holder).rateImageRecipe.get(i).setVisibility(View.INVISIBLE);
					}
				}

				int ratingCount = ((Recipe) item).getRatingCount();
				// Without a context the rate text is left as it was, possibly from a recycled row.
				if (context != null) {
					String rateText;
					// Zero gives an empty string, clearing any recycled text; 1 uses the singular
					// label and any other count the plural, so 7 becomes "7 " plus the plural
					// label.
					if (ratingCount == 0) {
						rateText = "";
					} else if (ratingCount == 1) {
						rateText = ratingCount + " " + context.getString(R.string.activity_recipes_list_cell_rate);
					} else {
						rateText = ratingCount + " " + context.getString(R.string.activity_recipes_list_cell_rates);
					}
					((HistoricalEntryViewHolder) holder).rateTextRecipe.setText(rateText);
				}
			}
		}
		return convertView;
	}

	private View inflate(Object item, ViewGroup parent) {
		View v;
		// Recipes get the entry layout; anything else falls through to the section layout.
		if (item instanceof Recipe) {
			holder = new HistoricalEntryViewHolder();
			v = inflater.inflate(R.layout.historical_item_entry, parent, false);
			if (v != null) {
				((HistoricalEntryViewHolder) holder).imageRecipe = (ImageView) v.findViewById(R.id.recipe_image);
				((HistoricalEntryViewHolder) holder).titleRecipe = (TextView) v.findViewById(R.id.recipe_title);
				((HistoricalEntryViewHolder) holder).categoryRecipe = (TextView) v.findViewById(R.id.recipe_category);
				((HistoricalEntryViewHolder) holder).rateImageRecipe = new ArrayList<ImageView>();
				((HistoricalEntryViewHolder) holder).rateImageRecipe.add((ImageView) v.findViewById(R.id.recipe_rate_1));
				((HistoricalEntryViewHolder) holder).rateImageRecipe.add((ImageView) v.findViewById(R.id.recipe_rate_2));
				((HistoricalEntryViewHolder) holder).rateImageRecipe.add((ImageView) v.findViewById(R.id.recipe_rate_3));
				((HistoricalEntryViewHolder) holder).rateImageRecipe.add((ImageView) v.findViewById(R.id.recipe_rate_4));
				((HistoricalEntryViewHolder) holder).rateImageRecipe.add((ImageView) v.findViewById(R.id.recipe_rate_5));
				((HistoricalEntryViewHolder) holder).rateTextRecipe = (TextView) v.findViewById(R.id.recipe_rate_text);
				// Tagging lets getView recover this holder on reuse; if inflation returned null
				// the holder is assigned but nothing is tagged.
				v.setTag(holder);
			}
		} else {
			holder = new HistoricalSectionViewHolder();
			v = inflater.inflate(R.layout.historical_item_section, parent, false);
			if (v != null) {
				((HistoricalSectionViewHolder) holder).titleItem = (TextView) v.findViewById(R.id.section_title);
				v.setTag(holder);
			}
		}
		return v;
	}
	
	/**
	 * Empty common type so one field can hold either holder kind.
	 */
	static abstract class ViewHolder {
	}

	static class HistoricalSectionViewHolder extends ViewHolder {
		public TextView titleItem;
	}
	
	static class HistoricalEntryViewHolder extends ViewHolder {
		ImageView imageRecipe;
		TextView titleRecipe;
		TextView categoryRecipe;
		/**
		 * Star views from the first to the fifth, indexed directly by the rating loop.
		 */
		ArrayList<ImageView> rateImageRecipe;
		TextView rateTextRecipe;
	}


	public void setItems(ArrayList<Object> items) {
		// Stores the given list reference, not a copy, and redraws; getItems returns that same
		// list.
		this.items = items;
		notifyDataSetChanged();
	}
	
	public ArrayList<Object> getItems() {
		return items;
	}

}
