/*
 * Shows great classics as image-and-title cells under the ad-aware base adapter, which inserts its
 * banner row and then calls getAdapterView with item indexes. The constructor copies the given
 * entries into the base class's own list, and each cell keeps its views in a holder stored as the
 * view tag so recycled cells skip the lookups.
 */
package com.calvifen.marmiton.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.object.GreatClassic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GreatClassicsBaseAdapter extends MarmitonSmartBaseAdapter<GreatClassic> {
	
	private LayoutInflater inflater = null;
	private GreatClassicViewHolder holder;
	
	public GreatClassicsBaseAdapter(Context context, ArrayList<GreatClassic> greatClassics) {		
		// The one-argument base constructor leaves the ad state unset, so no banner row is counted
		// until an ad finishes loading.
		super(context);
		if (context != null)
			this.inflater = LayoutInflater.from(context);		
		// The argument must be non-null; its entries are appended to the base list instead of the
		// list itself being kept.
		this.items.addAll(greatClassics);
	}
	
	/**
	 * Inflate the great classic cell view
	 * @param parent
	 * @return null if error occured, else, the convertView
	 */
	private View inflateView(ViewGroup parent) {
		// Inflated with attachToRoot false so the list can attach the cell itself.
		View convertView = inflater.inflate(R.layout.fragment_great_classics_cell, parent, false);
		if (convertView == null)
			return null;
		holder = new GreatClassicViewHolder();
		holder.imageClassic = (ImageView) convertView.findViewById(R.id.great_classic_image);
		holder.titleClassic = (TextView) convertView.findViewById(R.id.great_classic_title);	
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public View getAdapterView(int position, View convertView, ViewGroup parent) {
		GreatClassic greatClassic = items.get(position);
		// A null entry skips binding and returns convertView unchanged.
		if (greatClassic == null) {
			return convertView;
		}
		if (convertView == null) {
			convertView = inflateView(parent);
		} else {
			holder = (GreatClassicViewHolder) convertView.getTag();
			// A recycled view that carries no holder tag is rebuilt rather than bound.
			if (holder == null) {
				convertView = inflateView(parent);
			}
		}
		// Image is requested at the 80x80 size key.
		ImageLoader.getInstance().displayImage(greatClassic.getPictureUrl("80x80"), holder.imageClassic);
		holder.titleClassic.setText(greatClassic.getTitle());
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}
	
	static class GreatClassicViewHolder {
		public ImageView imageClassic;
		public TextView titleClassic;
	}
}
