/*
 * Backs a dialog list of one contact's phone numbers, chosen by a load mode given once at
 * construction. The constructor fills the number list, either whole or filtered. getView then
 * inflates or reuses a row per number, showing a marker when isLordedexMe is true and the number
 * text formatted for the locale. Rows keep their views in a holder stored as the view tag, so
 * reused rows skip the lookups.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;

import java.util.ArrayList;
import java.util.List;

public class AledtDialogAdapter extends BaseAdapter {

	/**
	 * Selects which of the contact's numbers the adapter keeps: all of them, only those where
	 * isLordedexMe is true, or only those not marked favorite.
	 */
	public enum LOAD_TYPE {
		ALL,
		PINNGLEME_CONTACTS,
		NO_FAVORITES
	}

	Context context;
	Drawable icon;
	private List<LordedexMeNumber> lordedexMeNumbers = new ArrayList<LordedexMeNumber>();

	public AledtDialogAdapter(Context context, LordedexMeContact contact, LOAD_TYPE type) {
		this.context = context;
		switch (type) {
		case ALL:
			// ALL takes the list returned by getNumbers as it stands, replacing the empty list
			// from the field initializer instead of adding into it.
			lordedexMeNumbers = contact.getNumbers();
			break;
		case PINNGLEME_CONTACTS:
			for (LordedexMeNumber n : contact.getNumbers()) {
				if (n.isLordedexMe()) {
					lordedexMeNumbers.add(n);
				}
			}
			break;
		case NO_FAVORITES:
			for (LordedexMeNumber n : contact.getNumbers()) {
				if (!n.isFavorite()) {
					lordedexMeNumbers.add(n);
				}
			}
			break;
		}
	}

	@Override
	public int getCount() {
		return lordedexMeNumbers.size();
	}

	@Override
	public Object getItem(int position) {
		return lordedexMeNumbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.alert_dialog_item, null);
			holder = new ViewHolder();
			holder.icon = (TextView) convertView.findViewById(R.id.pinngleme_icon);
			holder.title = (TextView) convertView.findViewById(R.id.contact_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility is set in both branches because a reused row may still show the marker from
		// the number it held before.
		if (lordedexMeNumbers.get(position).isLordedexMe()) {
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.GONE);
		}

		String formated = LordedexMeUtils.localeFormatNumber(lordedexMeNumbers.get(position).getNumber());

		holder.title.setText(formated);

		return convertView;
	}

	ViewHolder holder;

	class ViewHolder {
		TextView icon;
		TextView title;
	}
}
