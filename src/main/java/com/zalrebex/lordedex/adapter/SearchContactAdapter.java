/*
 * Shows search results as contact rows, each with an avatar, an icon for LordedexMe numbers, a
 * display number and the name with the search key highlighted. It extends ContactsAdapter but
 * keeps its own local contact list, which update refills. The two-argument update also records the
 * search key that getView uses and resets the flinging flag. Rows are recycled through a
 * ContactViewHolder kept in each view's tag.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.AvatarLoader;
import com.zalrebex.lordedex.screens.contacts.ContactsListFragment;
import com.zalrebex.lordedex.screens.utils.ContactViewHolder;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchContactAdapter extends ContactsAdapter {
    private final LayoutInflater mInflater;
    private List<LordedexMeContact> contacts = new ArrayList<LordedexMeContact>();
    private final Context context;
    private ContactsListFragment listFragment;
    /**
     * Read and written through isFlingingScroll and setFlingingScroll; every keyed update resets
     * it to false.
     */
    private boolean flingingScroll;
    private String searchKey;


    public SearchContactAdapter(ContactsListFragment listFragment, Context context) {
        super(listFragment, context);
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
        this.listFragment = listFragment;
    }

    public void setListFragment(ContactsListFragment fragment) {
        this.listFragment = fragment;
    }

    @Override
    public void update(Collection<LordedexMeContact> param, String searchKey) {
        flingingScroll = false;
        this.searchKey = searchKey;
        update(param);
    }

    @Override
    public void update(Collection<LordedexMeContact> param) {
        // A null collection returns early, so the previous results stay on screen and no redraw is
        // triggered.
        if (param == null) {
            return;
        }
        contacts.clear();
        contacts.addAll(param);
        notifyDataSetChanged();
    }

    @Override
    public boolean isFlingingScroll() {
        return flingingScroll;
    }

    @Override
    public void setFlingingScroll(boolean flingingScroll) {
        this.flingingScroll = flingingScroll;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        if (contacts == null) {
            return null;
        }
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ContactViewHolder holder = null;
        if (v != null) {
            holder = (ContactViewHolder) v.getTag();
        }

        // When there is no view, or the view has no holder in its tag, a fresh row is inflated, so
        // the holder used below is never null.
        if (holder == null) {
            v = mInflater.inflate(R.layout.search_contact_item, parent, false);
            holder = new ContactViewHolder(v);
            holder.number = (TextView) v.findViewById(R.id.contact_number);
            v.setTag(holder);
        }

        LordedexMeContact contact = (LordedexMeContact) getItem(position);
        // A null item hides the LordedexMe icon and returns the row without binding any other
        // field.
        if (contact == null) {
            holder.icon.setVisibility(View.GONE);
            return v;
        }
        AvatarLoader.getInstance().loadAvatar(LordedexMeEngineUtils.validAndGetE164Number(contact.getAnyNumber()), holder.avatarIcon, contact.getName(), contact.getExtId());

        // Only the first number decides the icon, so each contact is expected to hold at least one
        // number.
        LordedexMeNumber num = contact.getNumbers().get(0);
        if (num.isLordedexMe()) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        holder.number.setText(contact.getDisplayNumber());

        // The name is set as a spannable so that the part matching the search key can be
        // highlighted.
        LordedexMeUtils.highlightText(holder.name, contact.getName(), searchKey, TextView.BufferType.SPANNABLE);
        return v;
    }
}
