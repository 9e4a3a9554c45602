/*
 * Lists blocked numbers and lets the user switch GSM blocking on or off for each one. Each row
 * shows the blocked number formatted for the locale and a switch reflecting isGsmBlocked. Toggling
 * the switch writes the new state into the number object and passes that object to the block
 * contact service from Engine to save the update.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.model.block.number.LordedexMeBlockNumber;

import java.util.ArrayList;
import java.util.List;

public class BlockContactsListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<LordedexMeBlockNumber> pinnglemeNumbers = new ArrayList<LordedexMeBlockNumber>();
	private Context mContext;


	public BlockContactsListAdapter(List<LordedexMeBlockNumber> lordedexNumbers, Context context) {
		pinnglemeNumbers = lordedexNumbers;
		inflater = LayoutInflater.from(context);
		mContext = context;
	}

	/**
	 * Returns null rather than an empty list when no numbers are held, so callers must check for
	 * null.
	 */
	public List<LordedexMeBlockNumber> getItems() {
		return pinnglemeNumbers.size() > 0 ? pinnglemeNumbers : null;
	}

	@Override
	public int getCount() {
		return pinnglemeNumbers.size();
	}

	@Override
	public Object getItem(int position) {
		return pinnglemeNumbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.block_contact_list_item, parent, false);
			holder = new ViewHolder();
			holder.contactName = (TextView) convertView.findViewById(R.id.blocked_contact_name);
			holder.contactNumber = (TextView) convertView.findViewById(R.id.blocked_contact_number);
			holder.contactType = (TextView) convertView.findViewById(R.id.number_type);
			holder.isGsmBlocked = (Switch) convertView.findViewById(R.id.isGsmBlocked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final LordedexMeBlockNumber number = pinnglemeNumbers.get(position);
		String formatedNumber = LordedexMeUtils.localeFormatNumber(number.getBlockedNumber());
		holder.contactName.setText(formatedNumber);

		// The old listener is cleared before setChecked because a recycled row still carries the
		// listener bound to the number it showed before. Left in place, setChecked would write
		// this row's state into that other number and send it to the service.
		holder.isGsmBlocked.setOnCheckedChangeListener(null);
		holder.isGsmBlocked.setChecked(number.isGsmBlocked());
		// The lambda captures the final number for this position, so each bind ties the switch to
		// the current row's entry.
		holder.isGsmBlocked.setOnCheckedChangeListener((buttonView, isChecked) -> {
			number.setGsmBlocked(isChecked);
			Engine.getInstance().getLordedexMeBlockContactService().updateBlockNumber(number);
		});

		return convertView;
	}

	private class ViewHolder {
		public TextView contactName;
		public TextView contactNumber;
		public TextView contactType;
		public Switch isGsmBlocked;
	}

}
