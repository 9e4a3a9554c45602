/*
 * Lists free minutes per country from MyFreeMinutesItem entries held in the adapter's own list.
 * update replaces the whole contents and notifies the list, and getView writes each country and
 * its minutes count into a row.
 */
package com.zalrebex.lordedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.pinngleme.core.model.http.MyFreeMinutesItem;

import java.util.ArrayList;
import java.util.List;

public class MyFreeMinutesListAdapter extends BaseAdapter {

    private Activity context;
    private List<MyFreeMinutesItem> itemList;

    /**
     * The context must be an Activity, since the cast here fails otherwise and getView inflates
     * through its layout inflater.
     */
    public MyFreeMinutesListAdapter(Context context) {
        this.context = ((Activity) context);
        itemList = new ArrayList<MyFreeMinutesItem>();
    }

    public void update(List<MyFreeMinutesItem> list) {
        // Copies the given entries into the adapter's own list, so later changes to the caller's
        // list are not shown until update is called again.
        itemList.clear();
        itemList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode rather than its position.
        return itemList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final String country = itemList.get(position).getCountry();
        final Double count = itemList.get(position).getCount();

        View rowView;

        if (convertView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.my_free_minutes_list_item, null);
        } else {
            rowView = convertView;
        }

        ViewHolder holder = new ViewHolder();

        holder.country = (TextView) rowView.findViewById(R.id.country);
        holder.country.setText(country);

        holder.minutes = (TextView) rowView.findViewById(R.id.minutes);
        // Double.toString shows whole counts with a decimal part, so 5 minutes appears as 5.0.
        holder.minutes.setText(count.toString());

        rowView.setTag(holder);

        return rowView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView country;
        TextView minutes;
    }
}
