/*
 * Lists mute options by name, with a check icon beside the one whose isActiveMute is true. It
 * reuses the language_alert_item layout, putting the mute name in the view whose id is language,
 * and recycles rows through a ViewHolder kept as the view's tag.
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
import com.zalrebex.lordedex.items.MuteListItem;

import java.util.ArrayList;
import java.util.List;

public class MuteListAdapter extends BaseAdapter{

    List<MuteListItem> muteList = new ArrayList<>();
    Context context;
    ViewHolder holder;

    /**
     * The given list is kept as the same object, so getCount and getView read it on each call.
     */
    public MuteListAdapter(List<MuteListItem> muteList, Context context) {
        this.muteList = muteList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return muteList.size();
    }

    @Override
    public Object getItem(int position) {
        return muteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            view = inflater.inflate(R.layout.language_alert_item, null);
            holder = new ViewHolder();
            holder.checkIcon = (ImageView)view.findViewById(R.id.selected_icon);
            holder.muteName = (TextView)view.findViewById(R.id.language);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.muteName.setText(muteList.get(position).getMuteName());
        // Both branches set visibility so a recycled row never keeps the icon of the option it
        // showed before.
        if (muteList.get(position).isActiveMute()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else {
            holder.checkIcon.setVisibility(View.GONE);
        }

        return view;
    }
    class ViewHolder{

        ImageView checkIcon;
        TextView muteName;
    }

}
