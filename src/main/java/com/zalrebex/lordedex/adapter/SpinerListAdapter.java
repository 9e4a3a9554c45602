/*
 * Holds a list of strings and shows each one in the country TextView of a menu_list_item row.
 * update replaces the whole list at once. The context must be an Activity, because the constructor
 * casts it to get a layout inflater.
 */
package com.zalrebex.lordedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrebex.lordedex.R;

import java.util.ArrayList;
import java.util.List;

public class SpinerListAdapter extends BaseAdapter {

    private Activity context;
    private List<String> itemList;

    public SpinerListAdapter(Context context) {
        this.context = (Activity) context;
        itemList = new ArrayList<>();
    }

    /**
     * Copies arr into the adapter's own list, so later changes to arr do not appear until update
     * runs again, then refreshes the attached views.
     */
    public void update(List<String> arr) {
        itemList.clear();
        itemList.addAll(arr);
        this.notifyDataSetChanged();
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = itemList.get(position);
        // A row is inflated only when no recycled view is offered. The holder is rebuilt and
        // re-tagged on every call, and the tag is not read back in this adapter.
        if (convertView == null){
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.menu_list_item, null);
        }
        ViewHolder holder = new ViewHolder();
        holder.country = (TextView)convertView.findViewById(R.id.country);
        holder.country.setText(item);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView country;
    }
}
