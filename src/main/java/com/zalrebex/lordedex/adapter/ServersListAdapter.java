/*
 * Shows server entries as a list, with one text row per ServerObjectItem name. update replaces the
 * contents from a collection and redraws, and getView recycles rows through a ViewHolder stored in
 * each view's tag.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.pinngleme.core.utils.ServerObjectItem;

import java.util.ArrayList;
import java.util.Collection;

public class ServersListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ServerObjectItem> serverObjectItems;

    public ServersListAdapter(Context context) {
        this.context = context;
        serverObjectItems = new ArrayList<ServerObjectItem>();
    }

    @Override
    public int getCount() {
        return serverObjectItems.size();
    }

    @Override
    public Object getItem(int position) {
        return serverObjectItems.get(position);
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
     * Clears and refills the adapter's own list, or creates the list if it is null, so the adapter
     * never shares the caller's collection. param must not be null, because addAll would throw on
     * it.
     */
    public void update(Collection<ServerObjectItem> param) {
        if (serverObjectItems == null) {
            serverObjectItems = new ArrayList<ServerObjectItem>();
        } else {
            serverObjectItems.clear();
        }
        serverObjectItems.addAll(param);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder holder;
        // A new row inflates the layout once and caches its text view; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.server_list_item, parent, false);
            holder = new ViewHolder();
            holder.contactName = (TextView) convertView.findViewById(R.id.server_text_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String serverName = serverObjectItems.get(position).getName();
        holder.contactName.setText(serverName);
        return convertView;
    }

    private class ViewHolder {
        /**
         * Caches the server_text_view from the row layout.
         */
        public TextView contactName;
    }

}
