/*
 * Shows a list of named items in an alert and marks active items with a check icon. getView
 * inflates or reuses a row, then sets its text and toggles the icon from the item's isActiveItem
 * flag.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.MultiStringListItem;

import java.util.ArrayList;
import java.util.List;

public class AlertStringListAdapter extends BaseAdapter {

	ArrayList<MultiStringListItem> list;
	Context context;

	public AlertStringListAdapter(List<MultiStringListItem> list, Context context) {
		// The cast requires the caller to pass an ArrayList; any other List implementation throws
		// ClassCastException here, at construction.
		this.list = (ArrayList<MultiStringListItem>) list;
		this.context = context;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.alert_list_adapter_layout, null);
			holder = new ViewHolder();
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.selected_icon);
			holder.item = (TextView) convertView.findViewById(R.id.item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.item.setText(list.get(position).getItemName());
		// Both branches set visibility because a recycled row may still show the icon left from
		// the item it displayed before.
		if (list.get(position).isActiveItem()) {
			holder.checkIcon.setVisibility(View.VISIBLE);
		}
		else {
			holder.checkIcon.setVisibility(View.GONE);
		}


		return convertView;
	}

	private ViewHolder holder;

	class ViewHolder {
		ImageView checkIcon;
		TextView item;
	}
}
