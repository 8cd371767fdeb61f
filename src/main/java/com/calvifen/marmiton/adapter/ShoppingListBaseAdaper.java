/*
 * Flattens a list of ingredients into ListView rows, putting a category header row before each run
 * of ingredients that share a category, and counts ingredients without a guid as personal ones.
 * When there are none, two extra rows are reported past the end of the list: a
 * personal-ingredients header with an add button, then an empty-state row. getView picks the row
 * kind by position and element type, and reuses a recycled view only when its tagged holder
 * matches that kind. The shared holder field is set by the inflate helpers or read from a view's
 * tag, then used right after, so each branch must assign it before its casts.
 */
package com.calvifen.marmiton.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.fragment.ShoppingListFragment;
import com.calvifen.marmiton.object.Ingredient;
import com.calvifen.marmiton.object.IngredientCategory;

import java.util.ArrayList;

public class ShoppingListBaseAdaper extends BaseAdapter {
	protected LayoutInflater inflater = null;
	/**
	 * Holder of the row currently being bound; reassigned on every getView call rather than kept
	 * per row.
	 */
	private ViewHolder holder;
	private ArrayList<Object> items;
	/**
	 * Number of ingredients with a null guid; zero switches on the two trailing rows.
	 */
	private int personnalIngredientCount = 0;
	private Context context;

	public ShoppingListBaseAdaper(Context context, ArrayList<Ingredient> ingredientsList) {
		if(context!=null){
			inflater = LayoutInflater.from(context);
		}
		this.context = context;

		// Builds items at once, so ingredientsList must not be null.
		createItemList(ingredientsList);
	}
	
	/**
	 * Replaces the current rows rather than appending to them, since createItemList starts a new
	 * list.
	 */
	public void addAll(final ArrayList<Ingredient> items){
		if(this.items == null){
			this.items = new ArrayList<Object>();
		}
		// With a context, the rebuild and refresh run on the UI thread, and the context must then
		// be an Activity.
		if(context!=null){
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					createItemList(items);
					notifyDataSetChanged();					
				}
			});
		}else{
			createItemList(items);
		}
	}
	
	
	private void createItemList(ArrayList<Ingredient> ingredientsList){
		IngredientCategory lastCategory = null;
		items = new ArrayList<Object>();
		this.personnalIngredientCount = 0;
		for (Ingredient i :  ingredientsList) {
			// Categories are compared by reference, so input should arrive grouped: ingredients
			// A(X), B(X), C(Y) give items X, A, B, Y, C.
			if(items.isEmpty() || lastCategory != i.getCategory()){
				lastCategory = i.getCategory();
				items.add(i.getCategory());
			}
			items.add(i);
			if(i.getGuid() == null){
				personnalIngredientCount++;
			}
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		if(items != null)
			count = items.size();
		// Without personal ingredients, a header and an empty-state row are appended
		if(personnalIngredientCount == 0)
			count+=2;
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if(items!=null)
			obj = items.get(position);
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		// These checks come first because the two extra positions lie beyond items; for the five
		// items X, A, B, Y, C with no personal ingredient, the count is 7, so position 6 is the
		// empty-state row and 5 the header.
		if(position == getCount()-1 && personnalIngredientCount == 0){
			convertView = inflater.inflate(R.layout.shopping_list_my_ingredient_empty, parent, false);
		}else if(position == getCount()-2 && personnalIngredientCount == 0){
			// Always inflated fresh, which also sets holder before the casts below.
			convertView = inflateIngredientCategoryView(parent);
			((IngredientCategoryViewHolder) holder).ingredientCategoryText.setText(R.string.my_personal_ingredients);
			((IngredientCategoryViewHolder) holder).addNewIngredientButton.setVisibility(View.VISIBLE);
			((IngredientCategoryViewHolder) holder).addNewIngredientButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(context!=null){
						// The context must be an AppCompatActivity; if no ShoppingListFragment is
						// found under this id, the click does nothing.
						ShoppingListFragment frag = (ShoppingListFragment)((AppCompatActivity)context).getSupportFragmentManager().findFragmentById(R.id.shopping_list_fragment);
						if(frag!=null){
							frag.showAddIngredientDialog();
						}
					}
				}
			});
		}else if(items.get(position) != null && items.get(position) instanceof Ingredient){
			Ingredient item = (Ingredient) items.get(position);
			if (convertView == null) {
				convertView = inflateIngredientView(parent);
			} else {
				// A recycled view is kept only if its tag holds an ingredient holder; otherwise a
				// new view replaces it.
				holder = (ViewHolder) convertView.getTag();
				if (holder == null || !(holder instanceof IngredientViewHolder))
					convertView = inflateIngredientView(parent);
			}
			
			((IngredientViewHolder) holder).ingredientText.setText(item.getTitle());

			((IngredientViewHolder) holder).imageCheckbox.setImageDrawable(context.getResources().getDrawable(item.isSelected() ? R.drawable.check_on:R.drawable.check_off));
			
			((IngredientViewHolder) holder).ingredientLayout.setOnClickListener(new View.OnClickListener() {
				
				// Toggles the flag on the row's ingredient; notifyDataSetChanged redraws the list
				// so the checkbox image follows.
				@Override
				public void onClick(View v) {
					((Ingredient)items.get(position)).setSelected(!((Ingredient)items.get(position)).isSelected());
					notifyDataSetChanged();
				}
			});
			
			
		}else{
			IngredientCategory item = (IngredientCategory) items.get(position);
			if (convertView == null) {
				convertView = inflateIngredientCategoryView(parent);
			} else {
				holder = (ViewHolder) convertView.getTag();
				if (holder == null || !(holder instanceof IngredientCategoryViewHolder))
					convertView = inflateIngredientCategoryView(parent);
			}
			
			// A null category heads the ingredients whose category is null and gets the personal
			// header with its add button.
			if(item == null){
				((IngredientCategoryViewHolder) holder).ingredientCategoryText.setText(R.string.my_personal_ingredients);
				((IngredientCategoryViewHolder) holder).addNewIngredientButton.setVisibility(View.VISIBLE);
				
				((IngredientCategoryViewHolder) holder).addNewIngredientButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(context!=null){
							ShoppingListFragment frag = (ShoppingListFragment)((AppCompatActivity)context).getSupportFragmentManager().findFragmentById(R.id.shopping_list_fragment);
							if(frag!=null){
								frag.showAddIngredientDialog();
							}
						}
					}
				});
			}else{
				((IngredientCategoryViewHolder) holder).ingredientCategoryText.setText(item.getLabel());
				((IngredientCategoryViewHolder) holder).addNewIngredientButton.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	private View inflateIngredientView(ViewGroup parent) {
		View convertView;
		convertView = inflater.inflate(R.layout.shopping_list_entry_item, parent, false);
		holder = new IngredientViewHolder();
		((IngredientViewHolder) holder).ingredientLayout = (LinearLayout) convertView.findViewById(R.id.ingredient_layout);
		((IngredientViewHolder) holder).ingredientText = (TextView) convertView.findViewById(R.id.list_cell_textview);
		((IngredientViewHolder) holder).imageCheckbox = (ImageView) convertView.findViewById(R.id.checkbox_imageview);
		// The tag lets getView recognise this row kind when the view is recycled.
		convertView.setTag(holder);
		return convertView;
	}

	
	private View inflateIngredientCategoryView(ViewGroup parent) {
		View convertView;
		convertView = inflater.inflate(R.layout.shopping_list_section_item, parent, false);
		holder = new IngredientCategoryViewHolder();
		((IngredientCategoryViewHolder) holder).ingredientCategoryText = (TextView) convertView.findViewById(R.id.list_header_title);
		((IngredientCategoryViewHolder) holder).addNewIngredientButton = (Button) convertView.findViewById(R.id.list_header_section_add_button);
		convertView.setTag(holder);
		return convertView;
	}


	/**
	 * Skips category headers and returns the ingredients in list order.
	 */
	public ArrayList<Ingredient> getAllIngredients() {
		ArrayList<Ingredient> ret = new ArrayList<Ingredient>();
		for (Object o : items) {
			if(o instanceof Ingredient){
				ret.add((Ingredient) o);
			}
		}
		return ret;
	}


	/**
	 * Empty base type so the shared holder field can hold either row kind.
	 */
	static class ViewHolder {
	}
	public static class IngredientViewHolder extends ViewHolder {

		LinearLayout ingredientLayout;
		TextView ingredientText;
		ImageView imageCheckbox;
	}
	public static class IngredientCategoryViewHolder extends ViewHolder {

		public TextView ingredientCategoryText;
		public Button addNewIngredientButton;
	}
}
