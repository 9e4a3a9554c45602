/*
 * Lists one contact's phone numbers, one row per LordedexMeNumber. Each row has a localised label,
 * a locale-formatted number, an icon when the number is a LordedexMe number and a star when it is
 * a favourite. The number equal to the value given to setRecentNumber is drawn in a highlight
 * colour. The list comes in through update, and the contact and recent number through their
 * setters. The setters do not redraw, so their values take effect on the next getView call. Rows
 * are recycled through a ViewHolder stored in each view's tag.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;

import java.util.ArrayList;
import java.util.List;

public class RecentNumbersAdapter extends BaseAdapter {
    private final static String TAG = RecentNumbersAdapter.class.getCanonicalName();
    private List<LordedexMeNumber> lordedexMeNumbers = new ArrayList<>();
    private LordedexMeContact lordedexMeContact;
    private final LayoutInflater inflater;
    private ListView listView;
    private Context context;
    /**
     * The number to highlight. It is null until setRecentNumber is called, and while it is null no
     * row matches.
     */
    private String recentNumber;

    public RecentNumbersAdapter(Context context, ListView listView, LordedexMeContact lordedexMeContact) {
        this.context = context;
        this.listView = listView;
        this.lordedexMeContact = lordedexMeContact;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lordedexMeNumbers.size();
    }

    @Override
    public Object getItem(int position) {
        return lordedexMeNumbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row reports itself disabled, so none responds to clicks or selection.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Stores the caller's list without copying it and redraws. setRecentNumber and
     * setLordedexMeContact do not redraw, so call them before update or notifyDataSetChanged.
     */
    public void update(List<LordedexMeNumber> param) {
        lordedexMeNumbers = param;
        notifyDataSetChanged();
    }

    public void setRecentNumber(String number){
        this.recentNumber = number;
    }

    public void setLordedexMeContact(LordedexMeContact lordedexMeContact){
        this.lordedexMeContact = lordedexMeContact;
    }

    private class ViewHolder {
        public TextView contact_number;
        public TextView contact_number_label;
        public ImageView recent_is_pinngleme;
        public ImageView recent_is_favorite;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_number_info_item, parent, false);
            holder = new ViewHolder();
            holder.contact_number_label = (TextView) convertView.findViewById(R.id.contact_number_label);
            holder.contact_number = (TextView) convertView.findViewById(R.id.contact_number);
            holder.recent_is_pinngleme = (ImageView) convertView.findViewById(R.id.number_is_pinngleme);
            holder.recent_is_favorite = (ImageView) convertView.findViewById(R.id.recent_is_favorite);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        LordedexMeNumber number = lordedexMeNumbers.get(position);
        holder.contact_number_label.setText(LordedexMeUtils.localisationLabels(number.getLabel(), context));
        String num = LordedexMeUtils.localeFormatNumber(number.getNumber());
        holder.contact_number.setText(num);
        if(lordedexMeContact != null) {
            if (lordedexMeContact.getExtId() != null) {
                lordedexMeContact.isLordedexMe();
            }
        }

        // Both branches set the visibility because a recycled row may still show the previous
        // number's icon. INVISIBLE keeps the icon's space, so the labels stay aligned across rows.
        if(lordedexMeNumbers.get(position).isLordedexMe()) {
            holder.recent_is_pinngleme.setVisibility(View.VISIBLE);
        }
        else {
            holder.recent_is_pinngleme.setVisibility(View.INVISIBLE);
        }

        // The star drawable is applied as the background each time the row is a favourite, and the
        // else branch hides it for recycled rows.
        if(lordedexMeNumbers.get(position).isFavorite()) {
            holder.recent_is_favorite.setBackgroundResource(R.drawable.favorite_star);
            holder.recent_is_favorite.setVisibility(View.VISIBLE);
        }
        else {
            holder.recent_is_favorite.setVisibility(View.INVISIBLE);
        }

        // equals is called on the row's number, so a null recentNumber gives false and the default
        // colour. The else branch resets the colour for recycled rows.
        if(number.getNumber().equals(recentNumber)){
            holder.contact_number.setTextColor(Color.parseColor("#f26921"));
        }else{
            holder.contact_number.setTextColor(Color.parseColor("#333333"));
        }
        String contactLordedexMeSupport = holder.contact_number.getText().toString();
        return convertView;
    }
}
