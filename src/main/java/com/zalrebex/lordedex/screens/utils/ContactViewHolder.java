/*
 * Caches the views of one contact row, found by id once when the RecyclerView creates the holder,
 * so binding code can reach them as public fields. The name view also gets its text direction set
 * through UIUtils.
 */
package com.zalrebex.lordedex.screens.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.UIUtils;

public class ContactViewHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public TextView number;
    public ImageView icon;
    public LinearLayout call;
    public View divider;
    public ImageView avatarIcon;

    public ContactViewHolder(View v) {
        super(v);
        name = v.findViewById(R.id.contact_name);
        number = v.findViewById(R.id.number);
        call = v.findViewById(R.id.pinngleme_selected_layout);
        avatarIcon = v.findViewById(R.id.avatar_icon);
        divider = v.findViewById(R.id.contact_item_divider);
        icon = v.findViewById(R.id.pinngleme_icon);
        UIUtils.setUITextDirection(name);
    }
}
