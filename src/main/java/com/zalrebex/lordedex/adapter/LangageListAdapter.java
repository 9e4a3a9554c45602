package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrebex.lordedex.items.LanguageListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The languages the server offers, one name a row.
 */
public class LangageListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<LanguageListItem> items = new ArrayList<>();

    public LangageListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void update(List<LanguageListItem> languages) {
        items.clear();
        items.addAll(languages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LanguageListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(items.get(position).getLanguage());
        return view;
    }
}
