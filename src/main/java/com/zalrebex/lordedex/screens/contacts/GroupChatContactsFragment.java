/*
 * Contacts list that starts in LordedexMe mode and fills its own GroupContactAdapter synchronously
 * from storage instead of through the parent's loader tasks.
 */
package com.zalrebex.lordedex.screens.contacts;

import android.os.Bundle;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.adapter.GroupContactAdapter;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;

import java.util.Collection;

public class GroupChatContactsFragment extends ContactsListFragment {
    /**
     * Hides the parent's mAdapter, which stays null here, so the parent's load methods return
     * early for this class.
     */
    public GroupContactAdapter mAdapter;

    public GroupChatContactsFragment() {
        setLordedexMe(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAdapter();
    }

    /**
     * The parent's onCreate already reaches this override by dynamic dispatch, so the second call
     * from onCreate finds the adapter set and does nothing.
     */
    public void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new GroupContactAdapter(this, getActivity());
            setListAdapter(mAdapter);
            // Read synchronously on the main thread during onCreate.
            Collection<LordedexMeContact> contactsSet = Engine.getInstance().getStorageService().getLordedexMeContactsSet(1);
            mAdapter.update(contactsSet);
        }
    }

}
