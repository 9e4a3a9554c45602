/*
 * Builds dialog rows from two parallel arrays, with an icon resource and a title for each
 * position, and hides the divider under the last row.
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

public class DialerAlertDialogAdapter extends BaseAdapter {

	Context mContext;
	private String[] itemTitle;
	private int[] drawableId;

	public DialerAlertDialogAdapter(String[] itemTitle, Context context, int[] drawableId) {
		this.itemTitle = itemTitle;
		mContext = context;
		this.drawableId = drawableId;
	}

	@Override
	public int getCount() {
		// The row count follows the title array, so drawableId needs at least as many entries or
		// getView fails for the extra positions.
		return itemTitle.length;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; a chosen row is known only by its position, which getItemId
		// also returns.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dialer_alert_dialog_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_id);
			holder.title = (TextView) convertView.findViewById(R.id.contact_number);
			holder.underLine = convertView.findViewById(R.id.underline_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.icon.setImageResource(drawableId[position]);
		holder.title.setText(itemTitle[position]);

		// The else branch is needed because a recycled view may come from the last row, where the
		// divider was hidden. With three titles, only position 2 hides it.
		if (position == getCount() - 1) {
			holder.underLine.setVisibility(View.GONE);
		} else {
			holder.underLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView title;
		View underLine;
	}
}
