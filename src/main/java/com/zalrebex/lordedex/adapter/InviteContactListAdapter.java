package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.InviteListItem;

import java.util.List;

/**
 * The invite list's rows: a contact's name and one of its numbers.
 */
public class InviteContactListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<InviteListItem> inviteListItems;

	public InviteContactListAdapter(Context context, List<InviteListItem> inviteListItems) {
		this.inviteListItems = inviteListItems;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return inviteListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return inviteListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.invite_contact_list_item, parent, false);
		}
		InviteListItem item = inviteListItems.get(position);
		((TextView) convertView.findViewById(R.id.invite_contact_name)).setText(item.getContactName());
		((TextView) convertView.findViewById(R.id.invite_contact_number)).setText(item.getContactNumber());
		return convertView;
	}
}
