/*
 * Backs a list of named on/off switches: each row shows an item's name and a checkbox whose state
 * is written straight back into that item, so the item list itself holds the user's choices.
 * Tapping anywhere on the row flips the checkbox, which fires the checkbox listener and updates
 * the item; update swaps in a new list and redraws the rows.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.FunctionalitySwitchItem;
import com.zalrebex.lordedex.screens.settings.more.settings.AppFunctionalitySwitcher;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.List;

public class FunctionalitySwitchAdapter extends BaseAdapter {

	private static final String TAG = FunctionalitySwitchAdapter.class
			.getSimpleName();
	/**
	 * Held by reference, not copied, so edits made through the checkboxes land in whatever list
	 * the caller passed to update or setItems.
	 */
	List<FunctionalitySwitchItem> items = new ArrayList<FunctionalitySwitchItem>();
	private final LayoutInflater inflater;
	private AppFunctionalitySwitcher listFragment;
	private Context mContext;
	private Resources resources;

	public FunctionalitySwitchAdapter(AppFunctionalitySwitcher listFragment,
			Context context) {
		this.inflater = LayoutInflater.from(context);
		this.resources = context.getResources();
		this.listFragment = listFragment;
		this.mContext = context;
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Replaces the list reference and redraws the rows; unlike setItems, it triggers the refresh
	 * itself.
	 */
	public synchronized void update(List<FunctionalitySwitchItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.functionality_switcher_list_item, parent, false);
			holder = new ViewHolder();
			holder.main = (RelativeLayout) convertView
					.findViewById(R.id.functionality_main_relative);
			holder.func_name = (TextView) convertView
					.findViewById(R.id.functionality_name_tv);
			holder.check_box = (CheckBox) convertView.findViewById(R.id.functionality_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		 final FunctionalitySwitchItem item = items.get(position);
		 LordedexMeLog.d(TAG, "position = " + position + " name = " + item.getName() + " isEnabled = " + item.isEnabled());
		holder.func_name.setText(item.getName());
		// The new listener must be attached before setChecked below. A recycled row still carries
		// the listener of the item it showed before, and calling setChecked first would write this
		// item's state into that earlier item; in this order setChecked only rewrites the current
		// item's own value.
		holder.check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				item.setIsEnabled(isChecked);
				
			}
		});
		holder.check_box.setChecked(item.isEnabled());
		
		final ViewHolder view = holder;
		// Goes through the checkbox rather than the item so the listener above both redraws the
		// tick and records the state; e.g. an enabled item becomes unchecked, and then isEnabled
		// is false.
		holder.main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				view.check_box.setChecked(!item.isEnabled());
			}
		});

		return convertView;
	}

	/**
	 * Does not call notifyDataSetChanged, so visible rows keep showing the old list until the
	 * caller refreshes the adapter.
	 */
	public void setItems(List<FunctionalitySwitchItem> items) {
		this.items = items;
	}
	
	private class ViewHolder {
		public RelativeLayout main;
		public TextView func_name;
		public CheckBox check_box;
	}

}
