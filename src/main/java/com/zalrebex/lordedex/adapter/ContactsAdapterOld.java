/*
 * A section-scoped contacts adapter: it holds a fixed section title and collects contacts one at a
 * time through addContact. Each row uses the list_entry layout, shows the membership icon and a
 * name cut to a length that depends on membership, and highlights the search key when there is
 * one. The list is created on the first add, so until then getCount returns 0 and getItem returns
 * null.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.utils.ContactViewHolder;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;

import java.util.ArrayList;
import java.util.List;

class ContactsAdapterOld extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final String mSectionText;
    private String searchKey;
    private boolean flingingScroll;
    private List<LordedexMeContact> mContacts;

    private ContactsAdapterOld(Context context, String sectionText, String searchKey, boolean flingingScroll) {
        this.mSectionText = sectionText;
        this.flingingScroll = flingingScroll;
        this.searchKey = searchKey;
        this.mInflater = LayoutInflater.from(context);
    }

    public String getSectionText() {
        return mSectionText;
    }

    /**
     * Each add triggers notifyDataSetChanged, so adding n contacts refreshes the list n times.
     */
    public void addContact(LordedexMeContact contact) {
        if (mContacts == null) {
            mContacts = new ArrayList<LordedexMeContact>();
        }
        mContacts.add(contact);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContacts == null ? 0 : mContacts.size();
    }

    @Override
    public Object getItem(int i) {
        // An index past the end returns null instead of throwing, and getView then leaves that row
        // unbound.
        return mContacts != null && mContacts.size()> i ? mContacts.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    String getSearchKey() {
        return searchKey;
    }

    void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    boolean isFlingingScroll() {
        return flingingScroll;
    }

    void setFlingingScroll(boolean flingingScroll) {
        this.flingingScroll = flingingScroll;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactViewHolder listItemHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_entry, parent, false);
            listItemHolder = new ContactViewHolder(convertView);
            // Replaces whatever name view ContactViewHolder found with the name_entry view from
            // this layout.
            listItemHolder.name = (TextView) convertView.findViewById(R.id.name_entry);
            convertView.setTag(listItemHolder);
        } else {
            listItemHolder = (ContactViewHolder) convertView.getTag();
        }

        final LordedexMeContact contact = (LordedexMeContact) getItem(position);

        if (contact != null) {
            if (contact.isLordedexMe()) {
                listItemHolder.icon.setVisibility(View.VISIBLE);
            } else {
                listItemHolder.icon.setVisibility(View.GONE);
            }

            // Member names are cut at 20 characters and other names at 30, with "..." added. For
            // example, a 25-character member name shows 20 characters plus "...", while the same
            // name on a non-member appears in full.
            if (contact.getName().length() > 20 && contact.isLordedexMe()) {
                String name = contact.getName().substring(0, 20);
                listItemHolder.name.setText(name + "...");
            } else if(contact.getName().length() > 30 && !contact.isLordedexMe()){
                String name = contact.getName().substring(0, 30);
                listItemHolder.name.setText(name + "...");
            } else {
                listItemHolder.name.setText(contact.getName());
            }

            String key = getSearchKey();
            // Highlighting runs only for a non-empty key and for contacts that did not come from a
            // number search. It is given the full name, not the shortened text set above.
            if (key != null && key.length() > 0 && !contact.isNumberSearch()) {
                LordedexMeUtils.highlightText(listItemHolder.name, contact.getName(), getSearchKey(), TextView.BufferType.SPANNABLE);
            }
        }
        return convertView;
    }
}
