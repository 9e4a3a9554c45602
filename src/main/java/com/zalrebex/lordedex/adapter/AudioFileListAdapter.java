package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrebex.lordedex.items.AudioItem;

import java.util.List;

/**
 * The audio files of the device to pick one to send: its title, and its artist under it.
 */
public class AudioFileListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<AudioItem> items;

    public AudioFileListAdapter(Context context, List<AudioItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        AudioItem item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle() != null ? item.getTitle() : item.getDisplayName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getArtist());
        return view;
    }
}
