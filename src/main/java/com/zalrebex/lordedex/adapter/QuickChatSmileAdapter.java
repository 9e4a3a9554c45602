/*
 * Feeds a grid of smiley images. Each cell shows the image resource of the item at its position in
 * the supplied QuickChatSmileItemsList, and inflated cells are reused through a holder kept in the
 * view tag.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.QuickChatSmileItemsList;

public class QuickChatSmileAdapter extends BaseAdapter {

    private Context mContext;
    private final LayoutInflater inflater;
    private QuickChatSmileItemsList smileList;

    public QuickChatSmileAdapter(Context c, QuickChatSmileItemsList list) {
        mContext = c;
        smileList = list;
        inflater =  LayoutInflater.from(mContext);
    }

    public int getCount() {
        return smileList.getItems().size();
    }

    public Object getItem(int position) {
        return  smileList.getItem(position);
    }

    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    static class RecordHolder {
        ImageView smailImage;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder vh;
        if (convertView == null) {
            // Only a new cell is inflated. A recycled cell returns its holder from the tag and
            // just receives a new image resource.
            convertView = inflater.inflate(R.layout.smile_grid_vew_item, parent, false);
            vh = new RecordHolder();
            vh.smailImage = (ImageView) convertView.findViewById(R.id.smile_image_view);
            convertView.setTag(vh);
        } else {
            vh = (RecordHolder) convertView.getTag();
        }
        vh.smailImage.setImageResource(smileList.getItem(position).getResource());

        return convertView;
    }
}
