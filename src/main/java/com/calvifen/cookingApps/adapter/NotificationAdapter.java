/*
 * Shows notification choices as fixed-height rows with a title, a subtitle and a checkbox, and
 * passes user toggles back to the element and to the dialog manager. The checkboxInit field is
 * shared between getView and the checkbox listener. getView raises it while it sets the checkbox
 * from the element, so that programmatic change is not treated as a user action.
 */
package com.calvifen.cookingApps.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calvifen.android.world.converter.AufConverter;
import com.calvifen.cookingApps.common_core.R;
import com.calvifen.cookingApps.common_core.utils.NotificationDialogManager;
import com.calvifen.cookingApps.datas.NotificationAdapterElement;

import java.util.List;

public class NotificationAdapter extends ArrayAdapter<NotificationAdapterElement> {
	
	
	protected LayoutInflater lInflater = null;
	protected boolean checkboxInit = false;
	protected NotificationDialogManager nManager = null;
	
	
	public class ViewHolder {
		TextView titleTextView = null;
		TextView subTitleTextView = null;
		CheckBox checkBox = null;
	}	
	
	
	public  NotificationAdapter(NotificationDialogManager notificationManager, Context context, int textViewResourceId, List<NotificationAdapterElement> objects) {
		super(context, textViewResourceId, objects);
		this.lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.nManager = notificationManager; 
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		ViewHolder holder = null;
		final NotificationAdapterElement element = getItem(position);
		checkboxInit = false;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = lInflater.inflate(R.layout.notification_dialog_cell, null);
			// New rows get full width and a height of 76 dp converted to pixels; recycled rows
			// keep the params set here.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AufConverter.dpToPx(getContext(), 76.0F)));
			holder.titleTextView = (TextView) convertView.findViewById(R.id.notification_dialog_cell_title);
			holder.subTitleTextView = (TextView) convertView.findViewById(R.id.notification_dialog_cell_subtitle);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.notification_dialog_cell_checkBox);
			// The listener is created only when the row is inflated. It reads the current
			// position from the checkbox tag, which every getView call sets.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// A change is acted on only when checkboxInit is false, which means outside
					// getView's own setChecked, and only when a manager was given; the element is
					// then updated and the manager notified with the row position.
					if (checkboxInit == false && nManager != null) { 
						Log.i("Checked change", "oh oh");
						int currentPosition = (Integer) buttonView.getTag();
						getItem(currentPosition).updateIsCheckedValue(isChecked);
						nManager.notificationDataChange(currentPosition, isChecked);
					}
				}
			});
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.subTitleTextView.setText(element.getSubTitle());
		holder.titleTextView.setText(element.getTitle());
		
		// The tag has to be set before setChecked, because the listener reads it to find the
		// element to update.
		holder.checkBox.setTag(position);
		// setChecked calls the listener only when the state actually changes; raising the flag
		// around that call stops the callback from writing back to the element or the manager.
		checkboxInit = true;
		holder.checkBox.setChecked(element.getIsChecked());
		checkboxInit = false;
		
		return convertView;
	}
	
	

}
