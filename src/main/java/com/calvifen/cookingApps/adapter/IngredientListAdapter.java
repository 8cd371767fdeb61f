/*
 * Shows ingredients as list rows, each with a name and an image that shows whether the ingredient
 * is selected. getView reuses recycled rows through a holder kept in the row tag. It copies the
 * adapter's current section, personal-ingredients flag, position and ingredient key into that
 * holder, so code that receives the row can read them back from its tag. setSection changes the
 * section written into holders from the next getView on.
 */
package com.calvifen.cookingApps.adapter;

import android.app.ListActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.cookingApps.common_core.R;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.calvifen.cookingApps.datas.Ingredient;

import java.util.ArrayList;

public class IngredientListAdapter extends ArrayAdapter<Ingredient> {
	
	
	/**
	 * Per-row state stored as the row's tag: besides the two views, it records which section,
	 * position and ingredient key the row shows, and getView refreshes all of it on every call.
	 */
	static public class IngredientListViewHolder {
		public boolean isSelected = false;
		public TextView textView = null;
		public ImageView img = null;
		public int hSection = 0;
		public String id = null;
		public int position = 0;
		public boolean personalIngredients;
	}
	
	
	protected RessourceIdentifiers rId = null;
	protected int section;
	protected LayoutInflater inflater = null;
	protected boolean isPersonalIngredients = false;
	

	
	public IngredientListAdapter(ListActivity _context, ArrayList<Ingredient> _ingredients,boolean _isPersonalIngredients) {
		// The overridden getView never calls super and inflates ingredient_list_view_cell itself,
		// so the layout passed here is not used to build rows.
		super(_context, R.layout.recipe_list_cell,_ingredients);
		inflater = _context.getLayoutInflater();
		rId = RessourceIdentifiers.getMyResourceIdentifiers();
		isPersonalIngredients = _isPersonalIngredients;
	}
	
	
	public void setSection(int s) {
		section = s;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		IngredientListViewHolder holder = null;
		Ingredient ing = getItem(position);
		
		if (rowView == null) {
			// Only a newly inflated row gets a holder, so the else branch relies on every recycled
			// row having come from here with a holder in its tag.
			rowView = inflater.inflate(R.layout.ingredient_list_view_cell, null,true);
			holder = new IngredientListViewHolder();
			holder.textView = (TextView)rowView.findViewById(R.id.list_cell_textview);
			holder.img = (ImageView)rowView.findViewById(R.id.checkbox_imageview);
			rowView.setTag(holder);
		} else {
			holder = (IngredientListViewHolder)convertView.getTag();
		}
		if (holder != null) {
			holder.hSection = section;
		    holder.personalIngredients = isPersonalIngredients;
			holder.position = position;
			holder.isSelected = ing.getSelected();
			// The image is chosen from the ingredient's current flag on every bind, so a recycled
			// row never keeps the previous item's selection image.
			holder.img.setImageDrawable(getContext().getResources().getDrawable(ing.getSelected() ? rId.getDrawableIdentifierForSelectedIngredient() : rId.getDrawableForUnselectedIngredient()));
			holder.textView.setText(ing.getName());
			holder.id = ing.getKey();
			holder.hSection = section;
		}
		return rowView;
	}

	

}
