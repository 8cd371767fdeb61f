/*
 * Lists video categories, with each row showing the category name above a gallery of that
 * category's videos. Rows cache their widgets in a holder stored as the view tag, so a recycled
 * row only rebinds its data. On each bind the gallery gets a new video adapter built for the row's
 * category. The context must be a MarmitonMinuteListActivity: its window supplies the screen
 * width, and it receives the gallery item clicks.
 */
package com.calvifen.marmiton.old.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvifen.android.world.converter.AufConverter;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.old.activities.MarmitonMinuteListActivity;
import com.calvifen.marmiton.old.component.MarmitonMinuteGallery;
import com.calvifen.marmiton.old.datas.MarmitonMinuteVideo;
import com.calvifen.marmiton.old.datas.MinuteMarmitonCategory;

import java.util.ArrayList;
import java.util.List;

public class MarmitonMinuteAdapter extends ArrayAdapter<MinuteMarmitonCategory>
{
	protected LayoutInflater lInflater = null;
	protected DisplayMetrics metrics = null;

	public MarmitonMinuteAdapter(Context context, int textViewResourceId, List<MinuteMarmitonCategory> objects)
	{
		super(context, textViewResourceId, objects);
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The screen metrics are read once here and are used for every row's gallery offset.
		metrics = new DisplayMetrics();
		 ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
		View rowView = convertView;
		MinuteMarmitonCategory minuteCategory = getItem(position);
		MarmitonMinuteHolder holder = null;

		if (rowView == null)
		{
			rowView = lInflater.inflate(R.layout.marmiton_minute_cell, null);
			rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AufConverter.dpToPx(getContext(), 130)));
			holder = new MarmitonMinuteHolder();
			holder.textView = (TextView) rowView.findViewById(R.id.marmiton_minute_cell_textview);
			
			holder.gallery = (MarmitonMinuteGallery) rowView.findViewById(R.id.marmiton_minute_cell_gallery);
			
			MarginLayoutParams marginParams = (MarginLayoutParams) holder.gallery.getLayoutParams();
			// Shifts the gallery left by half the screen width plus 10 dp; on a 1080 px wide
			// screen where 10 dp is 30 px, the left margin becomes −570.
			marginParams.setMargins(-(metrics.widthPixels / 2 + AufConverter.dpToPx(getContext(), 10)), marginParams.topMargin, marginParams.rightMargin, marginParams.bottomMargin);
			
			rowView.setTag(holder);
		}
		else
		{
			holder = (MarmitonMinuteHolder) rowView.getTag();
		}

		if (holder != null)
		{
			holder.textView.setText(minuteCategory.getName());
			ArrayList<MarmitonMinuteVideo> videos = minuteCategory.getVideos();
			
			// A recycled row's gallery is detached from its old adapter and listener before this
			// category's videos are attached.
			holder.gallery.setAdapter(null);
			holder.gallery.setOnItemClickListener(null);
			
			MarmitonMinuteVideoAdapter adapter = new MarmitonMinuteVideoAdapter(getContext(), 0, videos);

			holder.gallery.setAdapter(adapter);
			
			holder.gallery.setOnItemClickListener((MarmitonMinuteListActivity)getContext());
		}

		return rowView;
	}

	/**
	 * Caches a row's gallery and title so recycled rows avoid repeated findViewById calls.
	 */
	public class MarmitonMinuteHolder
	{
		protected MarmitonMinuteGallery gallery;
		protected TextView textView;
	}
}
