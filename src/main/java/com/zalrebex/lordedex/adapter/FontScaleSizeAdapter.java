/*
 * Lists font-scale choices, each row showing the same sample text at that row's scale and a check
 * mark on the current choice. getView reuses convertView through a ViewHolder tag and reads each
 * FontScaleListItem for its scale and its current flag.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.FontScaleListItem;

import java.util.ArrayList;
import java.util.List;

public class FontScaleSizeAdapter extends BaseAdapter {
    List<FontScaleListItem> items = new ArrayList<FontScaleListItem>();
    Context context;
    /**
     * One holder field is shared by every getView call and holds only the holder of the row being
     * bound at that moment.
     */
    ViewHolder holder;
    String defaultText;

    public FontScaleSizeAdapter(final List<FontScaleListItem> items, Context context) {
        super();
        this.items = items;
        this.context = context;
        // The sample text is read once at construction; every row shows this text and only its
        // size differs.
        defaultText = this.context.getResources().getString(R.string.font_scale_size_item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.font_scyle_alert_item, null);
            
            holder = new ViewHolder();
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.selected_icon_chb);
            holder.fontSizeTv = (TextView) convertView.findViewById(R.id.font_scale_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FontScaleListItem fontSize = items.get(position);
        holder.fontSizeTv.setText(defaultText);
        // The base size is 18 dip times the item's scale, so a scale of 1.15 gives 20.7 dip. Using
        // dip rather than sp keeps the system font scale out of the preview, so only the item's
        // own scale shows.
        holder.fontSizeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18*fontSize.getFontScale());

        // Both branches set the visibility because a recycled row may still show the check mark
        // from the current font's row.
        if (fontSize.isCurrentFont()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView checkIcon;
        TextView fontSizeTv;
    }
}
