/*
 * Fills a contacts list with rows showing an avatar, a membership icon and the name with the
 * current search key highlighted. It also acts as a SectionIndexer. update accepts any collection,
 * rebuilds one single-letter section per contact and notifies the list. The search overload also
 * clears the fling flag and stores the key before delegating. Because there is exactly one section
 * per row, sections and positions map one-to-one.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.AvatarLoader;
import com.zalrebex.lordedex.screens.contacts.ContactsListFragment;
import com.zalrebex.lordedex.screens.utils.ContactViewHolder;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer {

    private static final String TAG = ContactsAdapter.class.getCanonicalName();

    private List<LordedexMeContact> contacts = new ArrayList<LordedexMeContact>();
    private boolean flingingScroll;
    private String searchKey;

    private final Context context;
    private final LayoutInflater mInflater;
    private ContactsListFragment listFragment;
    private Resources res;

    public ContactsAdapter(ContactsListFragment listFragment, Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.listFragment = listFragment;
        res = context.getResources();
    }

    public void update(Collection<LordedexMeContact> collection, String searchKey) {
        flingingScroll = false;
        this.searchKey = searchKey;
        update(collection);
    }

    /**
     * A null collection is ignored and the current data stays. A List argument is kept by
     * reference, so later changes by the caller show up here, while other collections are copied.
     * Sections take the first character of each name; for example, "Anna" and "Bob" give ["A",
     * "B"].
     */
    public void update(Collection<LordedexMeContact> newContacts) {
        if (newContacts == null) {
            return;
        }

        if (newContacts instanceof List) {
            contacts = (List<LordedexMeContact>) newContacts;
        } else {
            List<LordedexMeContact> tmp = new ArrayList<LordedexMeContact>(newContacts.size());
            tmp.addAll(newContacts);
            contacts = tmp;
        }
        sections = new String[contacts.size()];
        for (int i = 0; i < contacts.size(); i++) {
            sections[i] = contacts.get(i).getName().substring(0, 1);
        }
        this.notifyDataSetChanged();
    }

    public boolean isFlingingScroll() {
        return flingingScroll;
    }

    public void setFlingingScroll(boolean flingingScroll) {
        this.flingingScroll = flingingScroll;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Linear scan that returns the index of the first contact whose external id equals the given
     * Long, or -1. Contacts without an external id are skipped.
     */
    public int getItemPosition(Long i) {
        for (int d = 0; d < contacts.size(); d++) {
            LordedexMeContact lordedexMeContact = contacts.get(d);
            if (lordedexMeContact.getExtId() != null && lordedexMeContact.getExtId().equals(i)) {
                return d;
            }
        }
        return -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final LordedexMeContact contact = (LordedexMeContact) getItem(position);
        ContactViewHolder listItemHolder = null;
        // A view passed in without a holder in its tag is treated like a missing view, and a fresh
        // row is inflated.
        if (convertView != null) {
            listItemHolder = (ContactViewHolder) convertView.getTag();
        }
        if (listItemHolder == null) {

            convertView = mInflater.inflate(R.layout.contact_list_item, null);
            listItemHolder = new ContactViewHolder(convertView);
            convertView.setTag(listItemHolder);
        }

        // The avatar is loaded only for contacts that have an external id; other contacts get the
        // default avatar, so a recycled row does not keep the previous contact's picture.
        if (contact.getExtId() != null) {
            AvatarLoader.getInstance()
                    .loadAvatar(LordedexMeEngineUtils.validAndGetE164Number(contact.getDisplayNumber()), listItemHolder.avatarIcon, contact.getName(), contact.getExtId());
        } else {
            Glide.with(context).clear(listItemHolder.avatarIcon);
            listItemHolder.avatarIcon.setImageResource(R.drawable.chat_default_avatar);
        }
        if (contact.isLordedexMe()) {
            listItemHolder.icon.setVisibility(View.VISIBLE);
        } else {
            listItemHolder.icon.setVisibility(View.GONE);
        }

        LordedexMeUtils.highlightText(listItemHolder.name, contact.getName(), searchKey, TextView.BufferType.SPANNABLE);

        return convertView;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * One entry per contact, in list order, filled by update; it stays null until the first
     * update.
     */
    String[] sections;

    /**
     * Sections map one-to-one to rows, so a section index is also the row position, and the
     * reverse holds too.
     */
    @Override
    public int getPositionForSection(int i) {
        return i;
    }

    @Override
    public int getSectionForPosition(int i) {
        return i;
    }
}
