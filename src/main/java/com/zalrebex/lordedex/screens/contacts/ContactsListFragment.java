/*
 * Lists contacts in a ListFragment whose adapter is filled asynchronously. onCreate builds the
 * adapter once and starts one of the loader tasks on the application's shared sticker executor.
 * Each task reads a contact set from the contact service off the main thread and hands it to the
 * adapter in onPostExecute. The tasks hold the service and adapter weakly and drop their result
 * when the adapter has been collected. Item taps go through a replaceable listener attached in
 * onViewCreated.
 */
package com.zalrebex.lordedex.screens.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import androidx.fragment.app.ListFragment;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.ContactsAdapter;
import com.zalrebex.lordedex.screens.BaseFragmentActivitySingle;
import com.zalrebex.lordedex.screens.utils.AvatarLoader;
import com.zalrebex.lordedex.services.IScreenService;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.services.ILordedexMeContactService;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shows contacts in a list. Which set is loaded depends on setLordedexMe, which must be called
 * before onCreate. A tap opens the contact info screen unless forMessaging is set.
 */
public class ContactsListFragment extends ListFragment {

    private static final String TAG = ContactsListFragment.class.getSimpleName();
    /**
     * Public and also settable through setAdapter; initAdapter builds a new adapter only while
     * this is null, so an adapter set before onCreate is kept and no load is started for it.
     */
    public ContactsAdapter mAdapter;
    /**
     * When true, the default tap listener returns without opening contact info.
     */
    private boolean forMessaging;
    private boolean fromGiftFragment;
    private boolean isLordedexMe = false;

    /**
     * Default tap handler; a replacement from setmOnItemListViewClickListener only takes effect if
     * set before onViewCreated, where this field is handed to the list view.
     */
    private OnItemClickListener mOnItemListViewClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);


            LordedexMeContact contactItem = (LordedexMeContact) getListAdapter().getItem(position);

            if (forMessaging) {
                return;
            }

            // Opens ScreenInfoContact in a single-fragment activity, passing the contact's ext id
            // under the selectedcontactextid extra.
            getScreenService().showFragment(ScreenInfoContact.class, new Intent(LordedexMeMainApplication.getContext(), BaseFragmentActivitySingle.class).putExtra("com.zalrebex.lordedex.selectedcontactextid", contactItem.getExtId()), getActivity(), true);
        }
    };

    public void setAdapter(ContactsAdapter adapter) {
        this.mAdapter = adapter;
    }

    /**
     * Converts the adapter position to a child index by subtracting the first visible position:
     * item 12 with first visible position 10 is child 2. Rows off screen give a null child and are
     * skipped, since ListView binds them again when they scroll into view.
     */
    public void updateAvatar(Long pinnglemeContactId) {
        int position = this.mAdapter.getItemPosition(pinnglemeContactId);
        int pos = position - this.getListView().getFirstVisiblePosition();
        View childView = this.getListView().getChildAt(pos);
        if (childView != null) {
            childView.setTag(null);
            mAdapter.getView(position, childView, null);
            // After rebinding the one row, the whole list is told its data changed.
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAdapter();
    }

    /**
     * Creates the adapter, installs it and starts exactly one load; the null check makes later
     * calls do nothing. It uses getActivity, so the fragment must already be attached.
     */
    public void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new ContactsAdapter(this, getActivity());
            setListAdapter(mAdapter);

            // The flag is read only here, so setLordedexMe after the adapter exists has no effect.
            if (isLordedexMe) {
                loadLordedexMeContacts();
            } else {
                loadAllContacts();
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ListFragment finds its list by the id android.R.id.list, so this layout must contain a
        // ListView with that id.
        return inflater.inflate(R.layout.contact_list_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener field is read once here; changes to it afterwards do not reach the list
        // view.
        this.getListView().setOnItemClickListener(mOnItemListViewClickListener);
        this.getListView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    private int getListPreferredItemHeight() {
        TypedValue typedValue = new TypedValue();

        // Resolve list item preferred height theme attribute into typedValue
        try {
            getActivity().getTheme().resolveAttribute(
                    android.R.attr.listPreferredItemHeight, typedValue, true);
        } catch (Exception e) {
            getActivity().getTheme().resolveAttribute(
                    android.R.attr.listPreferredItemHeight, typedValue, true);
        }

        // Create a new DisplayMetrics object
        DisplayMetrics metrics = new DisplayMetrics();

        // Populate the DisplayMetrics
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Return theme value based on DisplayMetrics
        return (int) typedValue.getDimension(metrics);
    }


    public void setmOnItemListViewClickListener(OnItemClickListener mOnItemListViewClickListener) {
        this.mOnItemListViewClickListener = mOnItemListViewClickListener;
    }

    /**
     * Like the other load methods, it returns early until initAdapter has created the adapter.
     */
    public void loadAllContacts() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.setSearchKey("");
        // Runs on the application's sticker executor instead of AsyncTask's default serial
        // executor, so these loads share that executor's threads.
        new LoadAllContactsAsyncTask(getContactService(), mAdapter).executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }

    /**
     * Same steps as loadAllContacts, differing only in the task and so in which contact set the
     * service returns.
     */
    public void loadNotLordedexMeContacts() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.setSearchKey("");
        new LoadNotLordedexMeContactsAsyncTask(getContactService(), mAdapter).executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }

    public void loadLordedexMeContacts() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.setSearchKey("");
        // The task receives the adapter now, so a later setAdapter does not redirect this load's
        // result.
        new LoadLordedexMeContactsAsyncTask(getContactService(), mAdapter).executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }

    /**
     * Looks the service up through the Engine singleton on every call rather than caching it.
     */
    private ILordedexMeContactService getContactService() {
        return ((Engine) Engine.getInstance()).getContactService();
    }

    private IScreenService getScreenService() {
        return ((Engine) Engine.getInstance()).getScreenService();
    }

    /**
     * Pushes an already loaded list with a filter straight into the adapter, bypassing the loader
     * tasks; it needs the adapter to exist.
     */
    public void updateList(List<LordedexMeContact> contactList, String filter) {
        mAdapter.update(contactList, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean isForMessaging() {
        return forMessaging;
    }

    public void setFromGiftFragment(boolean fromGiftFragment) {
        this.fromGiftFragment = fromGiftFragment;
    }

    public void setForMessaging(boolean forMessaging) {
        this.forMessaging = forMessaging;
    }

    public void setLordedexMe(boolean lordedexMe) {
        isLordedexMe = lordedexMe;
    }

    public AvatarLoader getImageLoader() {
        return null;
    }

    public void setImageLoader(AvatarLoader avatarLoader) {
    }

    /**
     * Fetches the contacts outside LordedexMe on a background thread and delivers them to the
     * adapter on the main thread. The weak references keep a pending task from holding the adapter
     * or service alive after the screen is gone.
     */
    private final static class LoadNotLordedexMeContactsAsyncTask extends AsyncTask<Void, Void, List<LordedexMeContact>> {

        private final WeakReference<ILordedexMeContactService> pinnglemeContactService;
        private final WeakReference<ContactsAdapter> adapter;

        public LoadNotLordedexMeContactsAsyncTask(ILordedexMeContactService storageService, ContactsAdapter adapter) {
            pinnglemeContactService = new WeakReference<>(storageService);
            this.adapter = new WeakReference<>(adapter);
        }

        @Override
        protected List<LordedexMeContact> doInBackground(Void... params) {
            ILordedexMeContactService service = pinnglemeContactService.get();
            // A collected service makes this return null, and onPostExecute still forwards that
            // null to a live adapter.
            if (service == null) {
                return null;
            }

            List<LordedexMeContact> res = service.getNotLordedexMeContactsSet();

            return res;
        }

        @Override
        protected void onPostExecute(List<LordedexMeContact> values) {
            // Checked on the main thread after loading; if the adapter was collected in the
            // meantime the result is dropped.
            ContactsAdapter adapter = this.adapter.get();
            if (adapter == null) {
                return;
            }
            adapter.update(values);
        }
    }

    /**
     * Same pattern as the other loaders; it fetches the LordedexMe contacts.
     */
    private final static class LoadLordedexMeContactsAsyncTask extends AsyncTask<Void, Void, List<LordedexMeContact>> {

        private final WeakReference<ILordedexMeContactService> pinnglemeContactService;
        private final WeakReference<ContactsAdapter> adapter;

        public LoadLordedexMeContactsAsyncTask(ILordedexMeContactService storageService, ContactsAdapter adapter) {
            pinnglemeContactService = new WeakReference<>(storageService);
            this.adapter = new WeakReference<>(adapter);
        }

        @Override
        protected List<LordedexMeContact> doInBackground(Void... params) {
            ILordedexMeContactService service = pinnglemeContactService.get();
            if (service == null) {
                return null;
            }

            List<LordedexMeContact> res = service.getLordedexMeContacts();

            return res;
        }

        @Override
        protected void onPostExecute(List<LordedexMeContact> values) {
            ContactsAdapter adapter = this.adapter.get();
            if (adapter == null) {
                return;
            }
            adapter.update(values);
        }
    }

    /**
     * Loads the full contact set with the same weak-reference flow as the other two tasks.
     */
    private final static class LoadAllContactsAsyncTask extends AsyncTask<Void, Void, List<LordedexMeContact>> {

        private final WeakReference<ILordedexMeContactService> pinnglemeContactService;
        private final WeakReference<ContactsAdapter> adapter;

        public LoadAllContactsAsyncTask(ILordedexMeContactService storageService, ContactsAdapter adapter) {
            pinnglemeContactService = new WeakReference<>(storageService);
            this.adapter = new WeakReference<>(adapter);
        }

        @Override
        protected List<LordedexMeContact> doInBackground(Void... params) {
            ILordedexMeContactService service = pinnglemeContactService.get();
            if (service == null) {
                return null;
            }

            List<LordedexMeContact> res = service.getContactsSet();


            return res;
        }

        @Override
        protected void onPostExecute(List<LordedexMeContact> values) {
            ContactsAdapter adapter = this.adapter.get();
            if (adapter == null) {
                return;
            }
            adapter.update(values);
        }
    }

}
