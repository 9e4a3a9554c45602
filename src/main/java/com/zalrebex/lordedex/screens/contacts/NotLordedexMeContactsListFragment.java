/*
 * Creates the adapter once, in onCreate, and fills it with the storage service's contact set for
 * index 0.
 */
package com.zalrebex.lordedex.screens.contacts;

import android.os.Bundle;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.adapter.ContactsAdapter;

/**
 * Contacts list limited to contacts that are not app users, set through setLordedexMe(false) in the
 * constructor.
 */
public class NotLordedexMeContactsListFragment extends ContactsListFragment {

    public NotLordedexMeContactsListFragment(){
        setLordedexMe(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAdapter();
    }

    @Override
    public void initAdapter() {
        // The null check keeps any later call from replacing the adapter or loading the contacts
        // again.
        if (mAdapter == null) {
            mAdapter = new ContactsAdapter(this, getActivity());
            setListAdapter(mAdapter);
            mAdapter.update(Engine.getInstance().getStorageService().getLordedexMeContactsSet(0));
        }
    }
}
