/*
 * Shows favourite numbers with the contact name and number in each row. update fills the adapter's
 * own list with a copy of the given collection and refreshes the view. The list stays null until
 * update has run once, so getCount cannot be used before that.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeFavoriteNumber;

import java.util.ArrayList;
import java.util.Collection;

public class FavoriteContactAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<LordedexMeFavoriteNumber> pinnglemeFavoriteContacts;

	public FavoriteContactAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return pinnglemeFavoriteContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return pinnglemeFavoriteContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public void update(Collection<LordedexMeFavoriteNumber> pinnglemeFavoriteContacts) {
		// The first call creates the list; later calls reuse it and clear it first, so no entries
		// from an earlier update remain.
		if (this.pinnglemeFavoriteContacts == null) {
			this.pinnglemeFavoriteContacts = new ArrayList<LordedexMeFavoriteNumber>();
		} else {
			this.pinnglemeFavoriteContacts.clear();
		}
		this.pinnglemeFavoriteContacts.addAll(pinnglemeFavoriteContacts);
		FavoriteContactAdapter.this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		LayoutInflater layoutInflater = LayoutInflater.from(context);

		// Recycled rows already carry their ViewHolder as a tag, so the views are looked up only
		// when a row is first inflated.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.favorite_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.contactName = (TextView) convertView.findViewById(R.id.contact_name);
			viewHolder.contactNumber = (TextView) convertView.findViewById(R.id.number);
			viewHolder.contactAvatar = (ImageView) convertView.findViewById(R.id.avatar_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only the name and number are written to the row; the avatar view found above is left as
		// the layout sets it.
		String contactName = pinnglemeFavoriteContacts.get(position).getContactName();
		String contactNumber = pinnglemeFavoriteContacts.get(position).getNumber();

		Engine.getInstance().getStorageService().getContactByExtId(pinnglemeFavoriteContacts.get(position).getContactExtId()).getExtId();

		viewHolder.contactName.setText(contactName);
		viewHolder.contactNumber.setText(contactNumber);

		return convertView;
	}

	private class ViewHolder {
		public TextView contactName;
		public TextView contactNumber;
		public ImageView contactAvatar;
	}
}
