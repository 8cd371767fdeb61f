package com.calvifen.marmiton.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.calvifen.marmiton.object.EquivalencyItem;

import java.util.ArrayList;

/**
 * The equivalency guide: one group per ingredient (its name), whose children are its equivalences.
 */
public class EquivalencyExpandableListAdapter extends BaseExpandableListAdapter {
	private final LayoutInflater inflater;
	private final ArrayList<EquivalencyItem> items;

	public EquivalencyExpandableListAdapter(Context context, ArrayList<EquivalencyItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items != null ? items : new ArrayList<EquivalencyItem>();
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<String> list = items.get(groupPosition).getEquivalencyList();
		return list != null ? list.size() : 0;
	}

	@Override
	public EquivalencyItem getGroup(int groupPosition) {
		return groupPosition >= 0 && groupPosition < items.size() ? items.get(groupPosition) : null;
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).getEquivalencyList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	private TextView textView(View convertView, ViewGroup parent, int layout) {
		return (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView view = textView(convertView, parent, android.R.layout.simple_expandable_list_item_1);
		view.setText(items.get(groupPosition).getName());
		view.setSelected(items.get(groupPosition).isSelected());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		TextView view = textView(convertView, parent, android.R.layout.simple_list_item_1);
		view.setText(getChild(groupPosition, childPosition));
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
