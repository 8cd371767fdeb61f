package com.calvifen.cookingApps.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.android.world.management.data.ContentListAdapter;
import com.calvifen.cookingApps.common_core.R;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;

import java.util.ArrayList;

/**
 * Menu adapter whose cells show a title string resource and a drawable resource taken from
 * ExtraMenuListAdapterElem.
 */
public class ExtraMenuListAdapter extends ContentListAdapter<ExtraMenuListAdapterElem> {
	
	/**
	 * 
	 * @param _context							the context with which we will display the current view.
	 * @param _layoutIdentifierCell				The layout identifier which is used to represent the different cell of the menu.
	 * @param _elements List of element 		The different info (title and picture) to display. 
	 */
	public ExtraMenuListAdapter(Activity _context,int _layoutIdentifierCell, ArrayList<ExtraMenuListAdapterElem> _elements)
	{
		super(_context,_layoutIdentifierCell,_elements);
	}//EOF Constructor ExtraMenuListAdapter
	
	@Override
	protected View viewManagement(int position, View convertView,ViewGroup parent)
	{
		View v = convertView;
		
		ExtraMenuListAdapterElemHomeGridViewHolder holder = null;
		
		ExtraMenuListAdapterElem item = getItem(position);
		
		if(convertView==null)
		{	
			//Inflate a new cell.
			v = getViewCell();
			// The layout params are set only when the cell is inflated; recycled cells keep them.
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			//Create the holder 
			holder = new ExtraMenuListAdapterElemHomeGridViewHolder();
			//Set field with the component identifier inside the viewCell.
			holder.title = (TextView)v.findViewById(R.id.extra_menu_grid_cell_textview);
			holder.imageView = (ImageView)v.findViewById(R.id.extra_menu_grid_cell_imageview);
			//Set tag of our view (we store here the result of searching findViewById with our holder).
			v.setTag(holder); 
		}
		else
		{
			// A recycled view must have been created by this method, since its tag is cast to the
			// holder type.
			holder = (ExtraMenuListAdapterElemHomeGridViewHolder)v.getTag();
		}
		
		setCellContent(item,holder);
		
		return v;
	}
	
	/**
	 * Change content of cell with the corresponding data item.
	 * @param item the data item to set.
	 * @param holder the view holder to get cell object.
	 */
	private void setCellContent(ExtraMenuListAdapterElem item,ExtraMenuListAdapterElemHomeGridViewHolder holder) 
	{
		// A null item leaves the cell showing whatever it displayed before.
		if(item!=null)
		{
			RessourceIdentifiers rId = RessourceIdentifiers.getMyResourceIdentifiers();
			//We set now the title of the cell.
			if (holder.title != null) {
				// getTitle returns a string resource id, so this uses the resource overload of
				// setText.
				holder.title.setText(item.getTitle());
				if (rId != null) {
					// Without resource identifiers, the title keeps the color and typeface from
					// the layout.
					holder.title.setTextColor(rId.getExtraMenuTextViewColor());
					holder.title.setTypeface(rId.getExtraMenuTextViewTypeface());
				}
			}
		
			//Then refresh the image of the cell.
			holder.imageView.setImageDrawable((getContext().getResources().getDrawable(item.getDrawable())) );
		
			//Clear the image background.
			holder.imageView.setBackgroundColor(0);
			
			//The last parameter is the type of the holder.
			holder.status = item.getStatus();
		}
	}//EOF setCellContent

	/**
	 * Holder of the extra menu grid view.
	 */
	static public class ExtraMenuListAdapterElemHomeGridViewHolder { 
	
		/**
		 * The title of the cell.
		 */
		public TextView title;
		/**
		 * A status indicating which menu entry this cell represents (see ExtraMenuListAdapterElemStatus).
		 */
		public ExtraMenuListAdapterElem.ExtraMenuListAdapterElemStatus status;
		/**
		 * The image view of the cell.
		 */
		public ImageView imageView;
		
	}//EOF Class ExtraMenuListAdapterElemHomeGridViewHolder.
}//EOF Class ExtraMenuListAdapter.
