/*
 * Fills a grid of background images. Each cell shows an image loaded through BackgroundLoader,
 * plus a selection marker on the cell whose item title equals the selected background name passed
 * at construction. The data list and the selected name are fixed by the constructor. Rows are
 * recycled through a RecordHolder kept in the view tag.
 */
package com.zalrebex.lordedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.BackgroundItem;
import com.zalrebex.lordedex.screens.utils.BackgroundLoader;

import java.util.ArrayList;

public class BackgroundGridViewAdapter extends ArrayAdapter<BackgroundItem> {

    private Context context;
    private int layoutResourceId;
    private ArrayList<BackgroundItem> data = new ArrayList<BackgroundItem>();
    private String selectedBackground;
    private BackgroundLoader backgroundLoader;

    public BackgroundGridViewAdapter(Context context, int layoutResourceId,
                                     ArrayList<BackgroundItem> data, String selectedBackground) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.selectedBackground = selectedBackground;
        this.backgroundLoader = new BackgroundLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;

        if (row == null) {
            // The context is cast to Activity to get its inflater, so the adapter must be built
            // with an Activity context or this throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new RecordHolder();
            holder.imageItem = (ImageView) row.findViewById(R.id.item_image);
            holder.imageItemSelect = (ImageView) row.findViewById(R.id.item_image_select);

            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }

        BackgroundItem item = data.get(position);
        // Hands the item's image, the target view and a drawable resource to the loader, which
        // does the actual loading into the view.
        backgroundLoader.loadImage(item.getImage(), holder.imageItem, R.drawable.deletet_file);
        // selectedBackground must be non-null, since equals is called on it; the marker shows only
        // where the title matches exactly.
        if (selectedBackground.equals(item.getTitle())) {
        	holder.imageItemSelect.setVisibility(View.VISIBLE);
        } else {
        	holder.imageItemSelect.setVisibility(View.GONE);
        }

        return row;
    }

    private class RecordHolder {
        ImageView imageItem;
        ImageView imageItemSelect;
    }
}
