/*
 * Shows the user's blocked numbers and lets them add, unblock one, or unblock all.
 * downloadBlockedContactsList is the central path: on a background executor it fetches the
 * server's block list, writes each number into the local block store, and removes local entries
 * the server no longer has. It then rebuilds the adapter on the UI thread. Unblock requests go to
 * the server through AsyncTasks and trigger another download on success. The same reload also runs
 * on every BLOCK_CONTACT notification, registered in onCreateView and removed in onDestroyView.
 * isDeleteIconVisible and mMenu carry the list's emptiness into the options menu, whichever of the
 * menu and the download finishes first.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.BlockContactsListAdapter;
import com.zalrebex.lordedex.enums.MultySelectType;
import com.zalrebex.lordedex.items.BlockListItem;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.contacts.MultiSelectListFragment;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.block.number.LordedexMeBlockNumber;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class BlockListFragment extends BaseScreen {

    private static final String TAG = SettingsFragment.class.getCanonicalName();
    private ListView blockedContactsListView;
    /**
     * Written by each finished download, where it means the last loaded list had at least one
     * entry; read by computeMenuItems and also used to toggle gsmLabel.
     */
    private boolean isDeleteIconVisible = false;
    private TextView gsmLabel;
    private FrameLayout progressLayout;
    /**
     * Null until onCreateOptionsMenu runs; a download that finishes earlier just skips the menu
     * update and leaves the flag for the menu to pick up.
     */
    private Menu mMenu;
    /**
     * Replaced with a new instance after every download, so getBlockedNumbers always reads the
     * most recent result.
     */
    private BlockContactsListAdapter blockContactsListAdapter;
    private BroadcastReceiver blockReceiver;

    public BlockListFragment() {
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.MORE_T);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.block_contact, menu);
        // The menu is stored before computeMenuItems runs so later downloads can update it; if a
        // download already finished, computeMenuItems applies its stored visibility now.
        setMenu(menu);
        computeMenuItems(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.block_contact) {
            addContactToBlockListClickFunctional();
        } else if (itemId == R.id.delete_all_block_contacts) {
            // Only unblock-all is gated on connectivity, because it sends the whole list to the
            // server at once; the add action just opens another screen.
            if (LordedexMeApplication.isNetworkConnected()) {
                deleteAllButtonClickFunctional();
            } else {
                showInfoMessage(R.string.not_connected_server_error);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.block_contact_list_fragment, container, false);
        // Needed so the fragment's onCreateOptionsMenu is called and the block and delete-all
        // actions appear.
        setHasOptionsMenu(true);

        gsmLabel = convertView.findViewById(R.id.gsmLabel);
        blockedContactsListView = (ListView) convertView.findViewById(R.id.blocked_contact_list);
        progressLayout = (FrameLayout) convertView.findViewById(R.id.loader_progress_bar);

        View footerDs = inflater.inflate(R.layout.block_contact_list_footer, null);
        // Setting a listener, even null, marks the footer view clickable, so it handles its own
        // taps.
        footerDs.setOnClickListener(null);

        blockedContactsListView.addFooterView(footerDs);
        blockedContactsListView.setOnItemClickListener(blockedContactListItemClock);

        // Any BLOCK_CONTACT notification, such as after numbers are added on the multi-select
        // screen, reloads the list; the observer is keyed to this fragment and removed in
        // onDestroyView.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.BLOCK_CONTACT, it -> {
            downloadBlockedContactsList();
            return Unit.INSTANCE;
        });
        // The first load starts here, after progressLayout and the list view are found, because
        // downloadBlockedContactsList shows progressLayout immediately.
        downloadBlockedContactsList();

        return convertView;
    }

    private AdapterView.OnItemClickListener blockedContactListItemClock = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // the list has a footer, so the adapter is a wrapper around BlockContactsListAdapter
            final LordedexMeBlockNumber item = (LordedexMeBlockNumber) ((ListView) parent).getAdapter().getItem(position);
            // The same blocked number is passed twice: once to build the dialog title, and once as
            // the number to unblock on confirm.
            final String number = item.getBlockedNumber();
            unblockContact(number, item.getBlockedNumber());
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the addObserver in onCreateView, so a recreated view registers exactly one
        // observer again.
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.BLOCK_CONTACT);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns null when no adapter or item list exists yet, and an empty list when the last
     * download found nothing; numbers come out in adapter order.
     */
    private List<String> getBlockedNumbers() {
        List<String> blockUsers = null;
        if (blockContactsListAdapter != null && blockContactsListAdapter.getItems() != null) {
            blockUsers = new ArrayList<>();
            for (LordedexMeBlockNumber lordedexMeBlockNumber : blockContactsListAdapter.getItems()) {
                blockUsers.add(lordedexMeBlockNumber.getBlockedNumber());
            }
        }
        return blockUsers;
    }

    public void deleteAllButtonClickFunctional() {
        final List<String> lst = getBlockedNumbers();
        // With a null or empty list no dialog is shown, so tapping delete-all before the first
        // download finishes does nothing.
        if (lst != null && lst.size() > 0) {
            AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(getActivity());
            alertDialog.setTitle(getString(R.string.unbloc_button));
            alertDialog.setMessage(R.string.unblock_all_text);
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton(R.string.unbloc_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Only the server is asked to unblock here. The local store is cleaned
                    // afterwards, when the success reload sees these numbers missing from the
                    // server list and passes them to unBlockContactNumber.
                    unblockContact(lst, null);
                }
            });
            alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            AlertDialog alert = alertDialog.create();
            alert.show();
            AlertDialogUtils.setCurrentDialog(alert);
        }
    }

    private void unblockContact(String numbers, final String contactNumber) {
        AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(getActivity());
        // Title is the unblock label followed by "+" and the locale-formatted number, e.g. the
        // unblock label then "+" and the formatted digits.
        alertDialog.setTitle(getString(R.string.unbloc_button) + " " + "+" + LordedexMeUtils.localeFormatNumber(numbers));
        alertDialog.setMessage(R.string.unblock_contact_text);
        alertDialog.setCancelable(true);

        alertDialog.setPositiveButton(R.string.unbloc_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                List<String> numbers = new ArrayList<>();
                numbers.add(contactNumber);
                // The server request runs on an executor, while the local removal on the next line
                // happens at once on the UI thread; the list only reloads after the server reports
                // success.
                unblockContact(numbers, LordedexMeEngineUtils.getZipCode());
                Engine.getInstance().getLordedexMeBlockContactService().removeBlockNumber(contactNumber);
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
        AlertDialogUtils.setCurrentDialog(alert);
    }

    private void addContactToBlockListClickFunctional() {
        Intent intent = new Intent();
        // The multi-select mode BLOCK_CONTACTS is passed under the
        // LOAD_ONLY_NOT_PINNGLEME_CONTACTS key, which tells MultiSelectListFragment which
        // selection flow to run.
        intent.putExtra(LordedexMeConstants.LOAD_ONLY_NOT_PINNGLEME_CONTACTS, MultySelectType.BLOCK_CONTACTS);
        getScreenService().showFragment(MultiSelectListFragment.class, intent, null, false);
    }

    private void unblockContact(final List<String> numbersList, final String zipCode) {
        AsyncTask<Void, Void, ServiceResult<String>> task = new AsyncTask<Void, Void, ServiceResult<String>>() {

            @Override
            protected ServiceResult<String> doInBackground(Void... params) {
                ServiceResult<String> contactsResult = null;
                try {
                    // An IOException leaves the result null, which onPostExecute reports as a
                    // server connection error.
                    contactsResult = LordedexMeHTTPServices.getInstance().removeFromBlockList(numbersList);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return contactsResult;
            }

            @Override
            protected void onPostExecute(ServiceResult<String> stringServiceResult) {
                super.onPostExecute(stringServiceResult);
                if (stringServiceResult != null) {
                    // A non-null but failed result ends silently: no reload and no alert, so the
                    // list keeps showing the numbers.
                    if (stringServiceResult.isOk()) {
                        downloadBlockedContactsList();
                    }
                } else {
                    showCustomAlert(R.string.not_connected_server_error);
                }
            }
        };
        // The reload from onPostExecute starts only after this task finishes, so it never overlaps
        // the unblock request even though the two use different executors.
        task.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }

    private void removeAllBlockContacts(final List<String> numbersList) {
        AsyncTask<Void, Void, ServiceResult<String>> task = new AsyncTask<Void, Void, ServiceResult<String>>() {

            @Override
            protected ServiceResult<String> doInBackground(Void... params) {
                ServiceResult<String> contactsResult = null;
                try {
                    contactsResult = LordedexMeHTTPServices.getInstance().removeFromBlockList(numbersList);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return contactsResult;
            }

            @Override
            protected void onPostExecute(ServiceResult<String> stringServiceResult) {
                super.onPostExecute(stringServiceResult);
                if (stringServiceResult != null) {
                    if (stringServiceResult.isOk()) {
                        downloadBlockedContactsList();
                    }
                }
            }
        };
        task.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks());
    }

    private List<BlockListItem> map(List<LordedexMeBlockNumber> inoutContacts) {
        List<BlockListItem> mapList = new ArrayList<BlockListItem>();
        for (LordedexMeBlockNumber contact : inoutContacts) {
            BlockListItem item = new BlockListItem();
            item.setContactNumber(contact.getBlockedNumber());
            item.setContactName("");
            mapList.add(item);
        }
        return mapList;
    }

    private void downloadBlockedContactsList() {
        // Shown on the UI thread before the task is queued, and hidden in onPostExecute whatever
        // the outcome.
        progressLayout.setVisibility(View.VISIBLE);
        AsyncTask<Void, Void, List<LordedexMeBlockNumber>> task = new AsyncTask<Void, Void, List<LordedexMeBlockNumber>>() {
            @Override
            protected List<LordedexMeBlockNumber> doInBackground(Void... params) {
                // Read first as a fallback: if the HTTP call throws, this local snapshot is what
                // gets returned.
                List<LordedexMeBlockNumber> list = getEngine().getLordedexMeBlockContactService().getAllBlockNumbers();
                try {
                    List<String> numbers = new ArrayList<>();
                    numbers.add("66666666");
                    ServiceResult<List<String>> blockContactResult = LordedexMeHTTPServices.getInstance().getBlockContactsList();
                    if (blockContactResult != null) {
                        List<String> lst = blockContactResult.getBody();
                        if (lst != null) {
                            String zipCode = LordedexMeEngineUtils.getZipCode();
                            for (int i = 0; i < lst.size(); i++) {
                                BlockListItem item = new BlockListItem();
                                LordedexMeBlockNumber blockNumber = new LordedexMeBlockNumber();
                                LordedexMeContact contact = getContactService().getContactByE164Number(lst.get(i));
                                item.setContactNumber(lst.get(i));
                                // The local id is derived from the number together with the
                                // current zip code, so the same server number maps to the same
                                // stored id on every download.
                                blockNumber.setId(LordedexMeEngineUtils.getLongFromString(lst.get(i), zipCode));
                                blockNumber.setBlockedExField("");
                                blockNumber.setBlockedNumber(lst.get(i));
                                if (contact != null) {
                                    // A blocked number that matches a known contact by E.164
                                    // lookup is passed to the storage service, and its name and
                                    // first number's localised label are taken for the row item.
                                    getStorageService().updateContact(contact, false);
                                    item.setContactName(contact.getName());
                                    item.setNumberType("(" + LordedexMeUtils.localisationLabels(contact.getNumbers().get(0).getLabel(), LordedexMeMainApplication.getContext()) + ")");

                                } else {
                                    item.setContactNumber(lst.get(i));
                                    // getString needs the fragment to still be alive, so the label
                                    // is skipped once isDestroyed reports the screen gone while
                                    // this task is still running.
                                    if (!BlockListFragment.this.isDestroyed()) {
                                        item.setNumberType("(" + getString(R.string.title_mobile) + ")");
                                    }
                                }
                                Log.d("tag_debug", "" + item.getContactNumber());

                                // Each server number is added to the local block store on every
                                // download.
                                getEngine().getLordedexMeBlockContactService().addNewBlockNumber(blockNumber);
                            }
                            // Re-read after the inserts so the check below compares the full local
                            // store against the server list.
                            list = getEngine().getLordedexMeBlockContactService().getAllBlockNumbers();
                            // numbers stored locally but no longer on the server's block list
                            List<String> strings = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                boolean isRamove = true;
                                for (int ii = 0; ii < lst.size(); ii++) {
                                    if (list.get(i).getBlockedNumber().equals(lst.get(ii))) {
                                        isRamove = false;
                                        break;
                                    }
                                }
                                if (isRamove) {
                                    strings.add(list.get(i).getBlockedNumber());
                                    list.remove(i);
                                    // Removing at i shifts the next entry into i, so i is stepped
                                    // back to recheck it. Example: local [A,B,C], server [A,C]: B
                                    // is removed at i=1, C moves to index 1, i-- makes the loop
                                    // check it, and the result is [A,C] with strings [B].
                                    i--;
                                }
                            }
                            if (strings.size() > 0) {
                                // Only called when something is stale; the empty callback means
                                // the reload does not wait for or react to this unblock.
                                getEngine().getLordedexMeBlockContactService().unBlockContactNumber(strings,
                                        LordedexMeEngineUtils.getZipCode(), it -> {});
                            }
                        }
                    } else {
                        // A null server result means the server list is unavailable, so the list
                        // falls back to the local store unchanged.
                        list = getEngine().getLordedexMeBlockContactService().getAllBlockNumbers();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<LordedexMeBlockNumber> inoutContacts) {
                super.onPostExecute(inoutContacts);
                progressLayout.setVisibility(View.GONE);
                if (inoutContacts == null) {
                    // Guards against a null result from the block contact service so the adapter
                    // and size checks below always get a list.
                    inoutContacts = new ArrayList<>();
                }
                blockContactsListAdapter = new BlockContactsListAdapter(inoutContacts, LordedexMeMainApplication.getContext());
                blockedContactsListView.setAdapter(blockContactsListAdapter);
                blockContactsListAdapter.notifyDataSetChanged();
                // The delete-all item shows only when the list is non-empty. gsmLabel is hidden
                // when the list is empty, and shown again when it has entries.
                BlockListFragment.this.isDeleteIconVisible = inoutContacts.size() > 0;
                // mMenu may still be null here if the menu was not created yet; computeMenuItems
                // then returns early, and onCreateOptionsMenu applies the flag later.
                computeMenuItems(mMenu);
                if (!isDeleteIconVisible) {
                    gsmLabel.setVisibility(View.GONE);
                } else {
                    gsmLabel.setVisibility(View.VISIBLE);
                }
            }
        };
        task.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks());
    }

    public void setMenu(Menu menu) {
        mMenu = menu;
    }

    /**
     * A null menu means the options menu has not been created yet. onCreateOptionsMenu calls this
     * method once the menu exists.
     */
    public void computeMenuItems(Menu menu) {
        if (menu == null) {
            LordedexMeLog.d(TAG, "BLOCK_NULL");
            return;
        }
        // Relies on the block_contact menu resource having been inflated into this menu, which
        // onCreateOptionsMenu does before calling this.
        menu.findItem(R.id.delete_all_block_contacts).setVisible(isDeleteIconVisible);
    }
}
