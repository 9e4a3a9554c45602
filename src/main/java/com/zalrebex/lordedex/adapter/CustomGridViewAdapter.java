/*
 * Fills grid cells with a title, a bitmap and a background resource from each ConversationGridItem
 * in the list given at construction. The same list is passed to ArrayAdapter and kept in data, and
 * getView reads items from data by position, reusing cells through a RecordHolder tag.
 */
package com.zalrebex.lordedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.ConversationGridItem;

import java.util.ArrayList;

public class CustomGridViewAdapter extends ArrayAdapter<ConversationGridItem> {
	
	Context context;
    int layoutResourceId;    
    ArrayList<ConversationGridItem> data = new ArrayList<ConversationGridItem>();

    public CustomGridViewAdapter(Context context, int layoutResourceId, ArrayList<ConversationGridItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;
        
        if(row == null)
        {
            // The context is cast to Activity to get its inflater, so this adapter must be built
            // with an Activity context.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new RecordHolder();
            holder.txtTitle = (TextView)row.findViewById(R.id.item_text);
            holder.imageItem = (ImageView)row.findViewById(R.id.item_image);
            holder.mainLayout = (RelativeLayout)row.findViewById(R.id.main_grid_layout);
            
            row.setTag(holder);
        }
        else
        {
            holder = (RecordHolder)row.getTag();
        }
        
        // Items are read from data rather than through getItem, so both views of the list have to
        // stay the same object.
        ConversationGridItem item = data.get(position);
        holder.txtTitle.setText(item.getTitel());
        // The bitmap and the background resource are set on every bind, so a recycled cell does
        // not keep the previous item's image or background.
        holder.imageItem.setImageBitmap(item.getImage());
        holder.imageItem.setBackgroundResource(item.getResid());
        return row;
    }

    static class RecordHolder
    {
        TextView txtTitle;
        ImageView imageItem;
        RelativeLayout mainLayout;
    }
}
