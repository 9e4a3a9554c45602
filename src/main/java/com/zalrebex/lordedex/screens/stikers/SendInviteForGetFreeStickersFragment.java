/*
 * Lists phone contacts who are not app users, filters them with a search box, and on a tap opens
 * an SMS draft with an invite link carrying an encrypted token. Each contact number becomes its
 * own row; rows are built on a background executor and handed to a new InviteContactListAdapter in
 * onPostExecute, with inviteListItemList set to the same list. isViewDestroyed, cleared in
 * onCreateView and set in onDestroyView, stops late task results from touching the views. The
 * bucket id read from configuration goes into the token.
 */
package com.zalrebex.lordedex.screens.stikers;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.InviteContactListAdapter;
import com.zalrebex.lordedex.items.InviteListItem;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.utils.AESEncryptDecrypt;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.List;

public class SendInviteForGetFreeStickersFragment extends BaseScreen {

    private static final String TAG = SendInviteForGetFreeStickersFragment.class.getCanonicalName();

    private FrameLayout progressLayout;
    private EditText searchPlaceHolder;
    private ListView inviteContactListView;
    private InviteContactListAdapter inviteContactListAdapter;
    private List<InviteListItem> inviteListItemList;
    private ImageView deleteSearchKey;
    /**
     * Read on each onCreateView from STICKERS_GROUP_ID, 0 when unset, and passed into the invite
     * token on click.
     */
    private int bucketId;
    /**
     * True between onDestroyView and the next onCreateView; async results check it before using
     * any view.
     */
    private boolean isViewDestroyed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared before any task starts so results from this view's tasks are accepted.
        setIsViewDestroyed(false);
        View view = inflater.inflate(R.layout.send_invite_contact_list, container, false);
        progressLayout = (FrameLayout) view.findViewById(R.id.progress_layout);
        inviteContactListView = (ListView) view.findViewById(R.id.listview);
        searchPlaceHolder = (EditText) view.findViewById(R.id.contacts_search_et);
        deleteSearchKey = (ImageView) view.findViewById(R.id.delete_search_key);
        searchPlaceHolder.addTextChangedListener(searchTextChangedListener);
        bucketId = getConfigurationService().getInt(LordedexMeConstants.STICKERS_GROUP_ID, 0);
        // Fills the list with every non-user contact; the search watcher later replaces it with
        // filtered rows or reloads this full list when the query becomes empty.
        loadNotLordedexMeContactList();
        inviteContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes inviteListItemList, which is set with each adapter; a row whose
                // normalized full number is null cannot be invited.
                if (inviteListItemList.get(position).getContactFullNumber() != null){
                    inviteBySMSPromotions(inviteListItemList.get(position).getContactFullNumber(), bucketId);
                }else {
                    showInfoMessage(R.string.invalid_number);
                }

            }
        });
        deleteSearchKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPlaceHolder.setText("");
            }
        });
        return view;
    }

    private TextWatcher searchTextChangedListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole field rather than s; this runs on every edit, and each non-empty
            // value starts its own search task.
            final String searchKey = searchPlaceHolder.getText().toString();
            if (searchKey.length() != 0) {
                AsyncTask<Void, Void, List<InviteListItem>> searchContacTask = new AsyncTask<Void, Void, List<InviteListItem>>() {
                    @Override
                    protected List<InviteListItem> doInBackground(Void... params) {
                            // Each matched contact is reloaded from storage by ext id to get all
                            // its numbers, and one row is made per number, so a contact with two
                            // numbers yields two rows with the same name.
                            List<LordedexMeContact> resultSearch = getContactService().searchContactsWithNumbers(searchKey, 0, false);
                            if (resultSearch != null) {
                                List<InviteListItem> list = new ArrayList<InviteListItem>();
                                for (int i = 0; i < resultSearch.size(); i++) {
                                    List<LordedexMeNumber> numbersList = getStorageService().getContactByExtId(resultSearch.get(i).getExtId()).getNumbers();
                                    for (int j = 0; j < numbersList.size(); j++) {
                                        InviteListItem inviteListItem = new InviteListItem();
                                        inviteListItem.setContactName(resultSearch.get(i).getName());
                                        inviteListItem.setContactNumber(numbersList.get(j).getNumber());
                                        // The full number comes from getE164WithoutPlus with the
                                        // current zip code and is what the invite uses; the
                                        // displayed number stays as stored.
                                        inviteListItem.setContactFullNumber(LordedexMeEngineUtils.getE164WithoutPlus(numbersList.get(j).getNumber(), LordedexMeEngineUtils.getZipCode(), false));
                                        list.add(inviteListItem);
                                    }
                                }

                                return list;
                            }
                            // A null search result gives null, which onPostExecute treats as no
                            // update, leaving the previous list on screen.
                            return null;
                    }

                    @Override
                    protected void onPostExecute(List<InviteListItem> inviteListItems) {
                        super.onPostExecute(inviteListItems);
                        // Results arriving after onDestroyView are dropped so a detached view is
                        // never touched.
                        if (inviteListItems != null && !isViewDestroyed()) {
                            // Assigned together with the adapter. The click handler indexes
                            // this list by row, so it has to match what the adapter shows.
                            inviteListItemList = inviteListItems;
                            inviteContactListAdapter = new InviteContactListAdapter(getActivity(), inviteListItems);
                            inviteContactListView.setAdapter(inviteContactListAdapter);
                            inviteContactListAdapter.notifyDataSetChanged();
                        }
                    }
                };
                searchContacTask.executeOnExecutor(LordedexMeApplication.getInstance().getMainExecutor());
            } else {
                // An empty query restores the full non-user contact list, with the progress
                // overlay shown again.
                loadNotLordedexMeContactList();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Builds a comma-separated payload of current user id, contact number and bucket id, e.g.
     * "7,15550001,3", encrypts it, and opens an SMS draft to contactNumber holding the invite text
     * plus a link ending in /i/ and the token.
     */
    protected void inviteBySMSPromotions(String contactNumber, int bucketId){
        String encriptString = LordedexMeEngineUtils.getCurrentRegisteredUserId() + "," + contactNumber + "," + bucketId;

        // Encryption runs through static state on AESEncryptDecrypt: the key is set, encrypt runs,
        // then the result is read back with getEncryptedString, so these three calls must keep
        // this order.
        AESEncryptDecrypt.setKey("AES_KEY_16_BYTES");
        AESEncryptDecrypt.encrypt(encriptString);
        String encriptedString = AESEncryptDecrypt.getEncryptedString();

        // Replaces '+' with '-' and then '/' with '_' so neither character appears in the token
        // placed in the link path, e.g. "a+b/c" becomes "a-b_c".
        String rtt =  encriptedString.replace("+","-");
        String newWord = rtt.replace("/","_");

        String applicationLink = getActivity().getString(R.string.application_link);
        String downloadAppLink = applicationLink + "/i/" + newWord;

        String shareBodyText = String.format(getResources().getString(R.string.sticker_invite_message_text));
        shareBodyText += " " + downloadAppLink;
        LordedexMeLog.i("SEND GIFT FRAGMENT", "ENCRIPT STRING  === " + newWord);

        Intent smsIntent;
        // From API 19, SENDTO with an smsto: URI addresses the number directly, and the intent is
        // pinned to the default SMS app when the system reports one; otherwise any app handling
        // SENDTO may take it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
            smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(contactNumber)));
            smsIntent.putExtra("sms_body", shareBodyText);
            if (defaultSmsPackageName != null){
                smsIntent.setPackage(defaultSmsPackageName);
            }
        } else {
            // Before API 19 the draft is opened by MIME type, with the number and text passed as
            // the address and sms_body extras.
            smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("address", contactNumber);
            smsIntent.putExtra("sms_body", shareBodyText);
        }
        // A failure to start, such as no app handling the intent, is only logged, and the user
        // sees no message.
        try {
            startActivity(smsIntent);
        } catch (Exception e) {
            LordedexMeLog.i(TAG, e.getMessage(), e);
        }
    }

    /**
     * Shows the progress overlay, builds one row per number of each non-user contact in the
     * background, then hides the overlay and installs the list unless the result is null or the
     * view is gone.
     */
    private void loadNotLordedexMeContactList(){
        progressLayout.setVisibility(View.VISIBLE);
        AsyncTask<Void, Void, List<InviteListItem>> loadNotLordedexMeContactTask = new AsyncTask<Void, Void, List<InviteListItem>>() {
            @Override
            protected List<InviteListItem> doInBackground(Void... params) {
                List<LordedexMeContact> notLordedexMeContactsSet = Engine.getInstance().getContactService().getNotLordedexMeContactsSet();
                if (notLordedexMeContactsSet != null) {
                    List<InviteListItem> list = new ArrayList<InviteListItem>();
                    for (int i = 0; i < notLordedexMeContactsSet.size(); i++) {
                        for (int j = 0; j < notLordedexMeContactsSet.get(i).getNumbers().size(); j++) {
                                InviteListItem inviteListItem = new InviteListItem();
                                inviteListItem.setContactName(notLordedexMeContactsSet.get(i).getName());
                                inviteListItem.setContactNumber(notLordedexMeContactsSet.get(i).getNumbers().get(j).getNumber());
                                inviteListItem.setContactFullNumber(LordedexMeEngineUtils.getE164WithoutPlus(notLordedexMeContactsSet.get(i).getNumbers().get(j).getNumber(), LordedexMeEngineUtils.getZipCode(), false));
                                list.add(inviteListItem);
                        }
                    }
                    return list;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<InviteListItem> notLordedexMeContactsList) {
                super.onPostExecute(notLordedexMeContactsList);
                // Hidden before the null and destroyed checks, so the overlay clears even when no
                // list is installed.
                progressLayout.setVisibility(View.GONE);
                if (notLordedexMeContactsList != null && !isViewDestroyed()) {
                    inviteListItemList = notLordedexMeContactsList;
                    inviteContactListAdapter = new InviteContactListAdapter(getActivity(), notLordedexMeContactsList);
                    inviteContactListView.setAdapter(inviteContactListAdapter);
                    inviteContactListAdapter.notifyDataSetChanged();
                }
            }
        };
        loadNotLordedexMeContactTask.executeOnExecutor(LordedexMeApplication.getInstance().getMainExecutor());
    }

    public boolean isViewDestroyed() {
        return isViewDestroyed;
    }

    public void setIsViewDestroyed(boolean viewDestroyed) {
        isViewDestroyed = viewDestroyed;
    }

    @Override
    public void onDestroyView() {
        // Set before super so tasks finishing later see the view as gone.
        setIsViewDestroyed(true);
        super.onDestroyView();
    }
}
