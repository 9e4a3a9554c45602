/*
 * Binds a list of DragItem to settings_list_item rows, showing each item's bitmap, text and a
 * checked or unchecked box from isShown. Each row also gets an ItemOnDragListener for its item.
 * getList returns the same list the adapter reads, so changes made to it appear after the list is
 * refreshed.
 */
package com.zalrebex.lordedex.screens.stikers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.extended.dragview.DragItem;
import com.zalrebex.lordedex.extended.dragview.ItemOnDragListener;

import java.util.List;

public class StickerSettingsListAdapter extends BaseAdapter {
    private Context context;
    private List<DragItem> list;

    /**
     * context must be an Activity, because getView casts it to get the layout inflater.
     */
    public StickerSettingsListAdapter(Context context, List<DragItem> list) {
        this.context = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        // Only a new row is inflated and given a ViewHolder; a recycled row reuses the holder
        // stored in its tag.
        if(view == null) {
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.settings_list_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.item_image_view);
            holder.selectedIcon = (ImageView) view.findViewById(R.id.check_box_image);
            holder.text = (TextView) view.findViewById(R.id.item_text_view);
            view.setTag(holder);
        }
        holder = (ViewHolder) view.getTag();

        holder.icon.setImageBitmap(list.get(position).getItemBitmap());
        holder.text.setText(list.get(position).getItemString());
        if(list.get(position).isShown()){
            holder.selectedIcon.setImageResource(R.drawable.check_box_checked);
        }else{
            holder.selectedIcon.setImageResource(R.drawable.check_box);
        }

        // The drag listener is set on every bind, so a recycled row always points at the item now
        // in that position.
        view.setOnDragListener(new ItemOnDragListener(list.get(position)));

        return view;
    }
    static class ViewHolder{
        ImageView icon;
        ImageView selectedIcon;
        TextView text;
    }

    public List<DragItem> getList(){
        return this.list;
    }
}
