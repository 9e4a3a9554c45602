package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;

import java.util.List;

/**
 * Rows of a bottom sheet menu: an optional icon (0 for none) and a title, in the order given.
 */
public class BottomSheetAdapter extends BaseAdapter {

    public static class BottomSheetAdapterItem {
        private final int iconResId;
        private final int titleResId;

        public BottomSheetAdapterItem(int iconResId, int titleResId) {
            this.iconResId = iconResId;
            this.titleResId = titleResId;
        }
    }

    private final LayoutInflater inflater;
    private final List<BottomSheetAdapterItem> items;

    public BottomSheetAdapter(Context context, List<BottomSheetAdapterItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BottomSheetAdapterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.bottom_sheet_adapter_item, parent, false);
        BottomSheetAdapterItem item = items.get(position);
        ImageView icon = view.findViewById(R.id.bottom_sheet_item_icon);
        if (item.iconResId != 0) {
            icon.setImageResource(item.iconResId);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.bottom_sheet_item_title)).setText(item.titleResId);
        return view;
    }
}
