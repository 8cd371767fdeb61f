/*
 * Joins several adapters into one list, with each section preceded by a header row that comes from
 * an internal ArrayAdapter of section titles. Sections keep insertion order in a LinkedHashMap.
 * getItem, getItemViewType and getView walk them the same way, subtracting each section's size
 * (its item count plus one for the header) until the position falls inside a section. Header rows
 * are disabled and use view type 0, and item types are offset so that each section's types stay
 * distinct. The last section's header gets different styling and shows an add button.
 */
package com.calvifen.cookingApps.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calvifen.cookingApps.common_core.R;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;

import java.util.LinkedHashMap;
import java.util.Map;

public class SectionListSeparer extends BaseAdapter {

	
	/**
	 * Keyed by title, so adding the same title twice replaces the adapter here while headers and
	 * nbHeaders count it twice.
	 */
	public final Map<String,Adapter> sections = new LinkedHashMap<String,Adapter>();
	public final ArrayAdapter<String> headers;
	public static final int TYPE_SECTION_HEADER = 0;
	/**
	 * Sections added minus sections removed; the header at index nbHeaders - 1 is styled as the
	 * last one.
	 */
	private int nbHeaders = 0;
	
	public SectionListSeparer(Context context, int listHeaderLayout, int listHeaderIdentifier) {
		headers = new ArrayAdapter<String>(context, listHeaderLayout,listHeaderIdentifier);
	}

	public void addSection(String section, Adapter adapter) {
		headers.add(section);
		sections.put(section, adapter);
		nbHeaders++;
	}
	
	/**
	 * The section is found by title; the adapter argument is not used.
	 */
	public void removeSection(String section, Adapter adapter) {
		headers.remove(section);
		sections.remove(section);
		nbHeaders--;
	}
	
	@Override
	public Object getItem(int position) {
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			// With sections of 2 and 3 items, position 0 is the first title, 1 and 2 are its
			// items, 3 is the second title and 4 is the second section's item 0.
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return section;
			}
			if (position < size) {
				return adapter.getItem(position - 1);
			} 
			position -= size;
		}

		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : this.sections.values()) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// Starts at 1 for the header type, then adds each section's number of types.
		int total = 1;
		for (Adapter adapter : this.sections.values()) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// The first section's types start at 1; with sections using 1 and 2 types, the second
		// section's types become 2 and 3.
		int type = 1;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return SectionListSeparer.TYPE_SECTION_HEADER;
			}
			if (position < size) {
				return type + adapter.getItemViewType(position-1);
			}
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected; every item row is enabled.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				// sectionnum counts the headers passed so far and matches the title's index in
				// headers while titles are distinct, because both follow insertion order.
				View v =  headers.getView(sectionnum, convertView, parent);
				Button addButton = (Button)v.findViewById(R.id.list_header_section_add_button);
				if (addButton != null) {
					// Only the last header shows the add button, with a drawable from the resource
					// identifiers when they exist; other headers hide it.
					if (sectionnum == (nbHeaders -1) && RessourceIdentifiers.getMyResourceIdentifiers() != null) {
						addButton.setBackgroundResource(RessourceIdentifiers.getMyResourceIdentifiers().getAddNewLocalIngredientsDrawableButtonIdentifier());
					}

					addButton.setVisibility(sectionnum == (nbHeaders -1) ? View.VISIBLE : View.GONE);
					addButton.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				}
				if (sectionnum == (nbHeaders -1)) {
					// Without resource identifiers, fixed colors are used: light gray for the last
					// header and white for the others.
					v.setBackgroundColor(RessourceIdentifiers.getMyResourceIdentifiers() != null ? RessourceIdentifiers.getMyResourceIdentifiers().getRecipeListHeaderBackgroundColorIdentifier() : Color.LTGRAY);
				} else {
					v.setBackgroundColor(RessourceIdentifiers.getMyResourceIdentifiers() != null ? RessourceIdentifiers.getMyResourceIdentifiers().getMyIngredientSectionHeaderColor() : Color.WHITE);
				}
				
				TextView listViewTextView = (TextView)v.findViewById(R.id.list_header_title);
				
				if (listViewTextView != null) {
					if (sectionnum == (nbHeaders -1)) {
						listViewTextView.setTextColor(RessourceIdentifiers.getMyResourceIdentifiers() != null ? RessourceIdentifiers.getMyResourceIdentifiers().getRecipeListHeaderTextViewColor() : Color.BLACK);	
					} else {
						listViewTextView.setTextColor(RessourceIdentifiers.getMyResourceIdentifiers() != null ? RessourceIdentifiers.getMyResourceIdentifiers().getMainHomeCellTextColor() : Color.BLACK);
					}
					
					listViewTextView.setGravity(sectionnum == (nbHeaders -1) ? Gravity.CENTER: Gravity.LEFT|Gravity.CENTER);
					if (sectionnum == (nbHeaders -1) ) {
						int recipeListHeaderTextViewShadowColor = RessourceIdentifiers.getMyResourceIdentifiers() != null ? RessourceIdentifiers.getMyResourceIdentifiers().getRecipeListHeaderTextViewShadowColor() : 0;
						// A shadow is drawn only for a non-zero color; other headers have it
						// cleared, because a recycled view may still carry one.
						if (recipeListHeaderTextViewShadowColor != 0) {
							listViewTextView.setShadowLayer(1, 1, 1, recipeListHeaderTextViewShadowColor);
						}
					} else {
						listViewTextView.setShadowLayer(0, 0, 0, 0);
					}
				}
				

				

				return v;
			}
			// Item rows come from the section's adapter, with the position made relative to that
			// section.
			if (position < size) return adapter.getView(position - 1, convertView, parent);
			position -= size;
			sectionnum++;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The list position serves as the id, so ids shift when sections change.
		return position;
	}

}
