/*
 * Backs a spinner or list with SocialNetworkItem entries, some of which are dividers. The closed
 * view and the dropdown view are both built by createItemView, which inflates a new row on every
 * call and shows either the page name or the divider text. isEnabled switches divider rows off so
 * they cannot be selected. The list given to the constructor is shared with ArrayAdapter and
 * returned unchanged by getItems.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.SocialNetworkItem;

import java.util.ArrayList;

public class SocialNetworkAdapter extends ArrayAdapter<SocialNetworkItem> {

    private final LayoutInflater mInflater;
    private final int mResource;
    private ArrayList<SocialNetworkItem> items;
    private Context mContext;
    public static boolean flag = false;
    private int textViewResourceId;

    public SocialNetworkAdapter(Context context, int resource, ArrayList<SocialNetworkItem> objects) {
        // A text view id of 0 is passed because createItemView fills the rows itself instead of
        // using ArrayAdapter's own text binding.
        super(context, resource, 0, objects);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mResource = resource; 
        items = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        SocialNetworkItem item = getItem(position);
        // Divider entries report disabled, which keeps them from being chosen in the list or
        // dropdown.
        return !item.isDivider();
    }

    private View createItemView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row and no state from a recycled
        // row carries over.
        final View view = mInflater.inflate(mResource, parent, false);
        TextView textView = (TextView)view.findViewById(R.id.group_name);
        TextView dividerTextView = (TextView)view.findViewById(R.id.divider_text);
        SocialNetworkItem currentItem = items.get(position);
        // A divider row hides the name, shows the divider text and turns off focus and clicks on
        // the row.
        if(currentItem.isDivider()){
            textView.setVisibility(View.GONE);
            dividerTextView.setVisibility(View.VISIBLE);
            view.setFocusable(false);
            view.setClickable(false);
        }
        else{
            textView.setVisibility(View.VISIBLE);
            dividerTextView.setVisibility(View.GONE);   
        }
        // Both texts are set on every row; only the one left visible above is shown.
        textView.setText(currentItem.getPageName());
        dividerTextView.setText(currentItem.getDividerText());
        return view;
    }

    public ArrayList<SocialNetworkItem> getItems() {
        return items;
    }
}
