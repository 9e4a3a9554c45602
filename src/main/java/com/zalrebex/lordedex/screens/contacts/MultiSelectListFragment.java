/*
 * Shows a checkable list of phone numbers from the contact service and then acts on the checked
 * ones, according to a MultySelectType read from the launching intent and possibly overridden by
 * the fragment arguments. loadNumbersList runs a background task that fetches numbers for a filter
 * and an optional search key, builds list items and, back on the main thread, replaces
 * multiSelectArrayList, preseleteditems and the adapter together. Each change to the search text
 * cancels the current load and starts a new one. The action button runs a second background task
 * that blocks numbers, updates favorites, sends SMS or gift invites, or adds channel members, and
 * then either starts the channel conversation or leaves the screen. Item clicks only toggle the
 * selected flag on the shared list, and the action task reads that flag off the main thread.
 */
package com.zalrebex.lordedex.screens.contacts;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.MultiSelectListAdapter;
import com.zalrebex.lordedex.enums.MultySelectType;
import com.zalrebex.lordedex.items.MultiSelectListItem;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.HomeActivity;
import com.zalrebex.lordedex.screens.channel.create.activity.AddChannelActivity;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.SynchronizationManager;
import com.zalrebex.pinngleme.core.enums.SearchFilterType;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import me.lordedex.core.utils.arch.ServiceResult;
import me.lordedex.core.utils.arch.ServiceResultEnum;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeContactService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MultiSelectListFragment extends BaseScreen {
    /**
     * Used both as the screen id set in the constructor and as the log tag.
     */
    public static final String TAG = MultiSelectListFragment.class.getCanonicalName();

    private ListView multiSelectListView;
    /**
     * Null until the first load finishes, which is why the action branches check for null. After
     * that, each finished load replaces it with a new list.
     */
    private List<MultiSelectListItem> multiSelectArrayList;
    private MultiSelectListAdapter multiSelectListAdapter;
    private FrameLayout progressLayout;
    /**
     * Only the most recent load task is kept here, so StopSearchThread can cancel it before a new
     * one starts.
     */
    private AsyncTask asyncTask;
    /**
     * Read from the intent in onCreateView. The default -1 lets any count of gift invites pass the
     * check in the action task, including zero.
     */
    private int MIN_ALLOWED_COUNT = -1;
    private String mGiftCode;
    /**
     * Numbers that were favorites when the current list was loaded. addFavoriteAction compares
     * each item's number against this list to decide between adding and removing.
     */
    private List<LordedexMeNumber> preseleteditems = new ArrayList<>();
    /**
     * Set in onDestroy, so a load that finishes later does not touch the views.
     */
    private boolean isDestroed = false;

    public MultiSelectListFragment() {
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.MULTISELECT_LIST);
        // Cached once here and used by the block path. The gift and channel paths read the zip
        // code again at the time of sending.
        mZipCode = LordedexMeEngineUtils.getZipCode();
    }


    /**
     * Holds only until onCreateView replaces it with the intent extra.
     */
    private MultySelectType multySelectType = MultySelectType.BLOCK_CONTACTS;
    private LordedexMeConversation conversation;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.multyselect_list_menu, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // The text field and the edit frame are looked up by their ids inside the appcompat
        // SearchView layout.
        SearchView.SearchAutoComplete searchTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        LinearLayout linearLayout1 = (LinearLayout) searchView.findViewById(R.id.search_edit_frame);
        if (linearLayout1 != null) {
            // The edit frame's side margins are copied onto the text field with left and right set
            // to zero, and the padding is zeroed below, so the text starts flush. The cast
            // requires the frame to sit in a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout1.getLayoutParams();
            layoutParams.setMargins(0, layoutParams.topMargin, 0, layoutParams.bottomMargin);
            searchTextView.setLayoutParams(layoutParams);
        }
        searchTextView.setPadding(0, searchTextView.getPaddingTop(), 0, searchTextView.getPaddingBottom());
        searchTextView.setTextColor(getResources().getColor(R.color.color_white));
        searchTextView.setHintTextColor(getResources().getColor(R.color.color_white_trans_9));
        searchTextView.setHint(R.string.search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                switch (multySelectType) {
                    case ADD_TO_FAVORITES_All: {
                        loadNumbersList(multySelectType, SearchFilterType.ALL, newText);
                    }
                    break;
                    case ADD_TO_FAVORITES_PINNGLEME: {
                        loadNumbersList(multySelectType, SearchFilterType.PINNGLEME, newText);
                    }
                    break;
                    case INVITE_FRIENDS_FOR_CHANNEL: {
                        loadNumbersList(multySelectType, SearchFilterType.PINNGLEME, newText);
                    }
                    break;
                    case BLOCK_CONTACTS: {
                        loadNumbersList(multySelectType, SearchFilterType.ALL, newText);
                    }
                    break;
                    case INVITE_FRIENDS:
                    case INVITE_FRIENDS_FOR_GET_GIFT: {
                        loadNumbersList(multySelectType, SearchFilterType.NON_PINNGLEME, newText);
                    }
                    break;
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
        // The searchable configuration is looked up for the hosting activity's component.
        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
        searchView.setSearchableInfo(info);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.multi_select_list_fragment, container, false);
        multiSelectListView = (ListView) view.findViewById(R.id.listview);
        final TextView actionButton = (TextView) view.findViewById(R.id.multi_select_functional_button);
        progressLayout = (FrameLayout) view.findViewById(R.id.progress_layout);
        // These values come from the activity's intent, not from the fragment arguments.
        MIN_ALLOWED_COUNT = getActivity().getIntent().getIntExtra(LordedexMeConstants.MIN_INVITATION_COUNT, -1);
        mGiftCode = getActivity().getIntent().getStringExtra(LordedexMeConstants.INVITATION_GIFT_CODE);
        // The type is read as a Serializable under this key, while the arguments store an int
        // ordinal under the same key.
        multySelectType = (MultySelectType) getActivity().getIntent().getSerializableExtra(LordedexMeConstants.LOAD_ONLY_NOT_PINNGLEME_CONTACTS);

        if(getArguments() != null) {
            // getInt returns 0 when the key is absent. Only a match with the ordinal of
            // INVITE_FRIENDS_FOR_CHANNEL changes the type.
            if (getArguments().getInt(LordedexMeConstants.LOAD_ONLY_NOT_PINNGLEME_CONTACTS) == MultySelectType.INVITE_FRIENDS_FOR_CHANNEL.getOrdinal()) {
                multySelectType = MultySelectType.INVITE_FRIENDS_FOR_CHANNEL;
            }
            String conversationJson = getArguments().getString(LordedexMeConstants.CONVERSATION_KEY);
            // Gson returns null for a null JSON string. With a null conversation, sendInvites
            // skips every number.
            conversation = new Gson().fromJson(conversationJson, LordedexMeConversation.class);
        }

        // Starts the first load with no search key and labels the button for the chosen type.
        switch (multySelectType) {
            case BLOCK_CONTACTS: {
                loadNumbersList(multySelectType, SearchFilterType.ALL, null);
                actionButton.setText(R.string.bloc_button);
            }
            break;
            case ADD_TO_FAVORITES_PINNGLEME: {
                loadNumbersList(MultySelectType.ADD_TO_FAVORITES_All, SearchFilterType.PINNGLEME, null);
                actionButton.setText(R.string.add_to_favorites);
            }
            break;
            case INVITE_FRIENDS_FOR_CHANNEL: {
                loadNumbersList(multySelectType, SearchFilterType.PINNGLEME, null);
                actionButton.setText(R.string.send_invite_btn);
            }
            break;
            case ADD_TO_FAVORITES_All: {
                loadNumbersList(MultySelectType.ADD_TO_FAVORITES_All, SearchFilterType.ALL, null);
                actionButton.setText(R.string.add_to_favorites);
            }
            break;
            case INVITE_FRIENDS:
            case INVITE_FRIENDS_FOR_GET_GIFT: {
                loadNumbersList(multySelectType, SearchFilterType.NON_PINNGLEME, null);
                actionButton.setText(R.string.send_invite_btn);
            }
            break;
        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // cancel(false) does not stop a doInBackground that is already running. It only
                // sends that task's result to onCancelled instead of onPostExecute, so the work of
                // an earlier tap may still complete.
                if (doneAsyncTask != null && !doneAsyncTask.isCancelled()) {
                    doneAsyncTask.cancel(false);
                }

                doneAsyncTask = new AsyncTask<Void, Boolean, Boolean>() {
                    // Set only by the channel branch. It makes onPostExecute start the
                    // conversation instead of calling back().
                    private boolean startConversation = false;
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressLayout.setVisibility(View.VISIBLE);
                        // Disabled while the task runs so repeated taps cannot start another task.
                        // It is enabled again in onPostExecute.
                        actionButton.setEnabled(false);
                    }

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        // False is returned by the early exits (no list yet, too few gift
                        // invites) and by a failed block request. Every other branch returns true.
                        Boolean result = false;
                        switch (multySelectType) {
                            case BLOCK_CONTACTS: {
                                List<String> numbers = new ArrayList<>();
                                if (multiSelectArrayList == null) {
                                    return result;
                                }
                                for (int i = 0; i < multiSelectArrayList.size(); i++) {
                                    if (multiSelectArrayList.get(i).isSelected()) {
                                        String phoneNumber = multiSelectArrayList.get(i).getLordedexMeNumber().getNumber();
                                        // Converted to E.164 without the plus sign, using the zip
                                        // code cached in the constructor. A number whose
                                        // conversion returns null is dropped, so the request may
                                        // go out with an empty list.
                                        String e164 = LordedexMeEngineUtils.getE164WithoutPlus(phoneNumber, mZipCode, false);
                                        if (e164 != null) {
                                            numbers.add(e164);
                                        }
                                    }
                                }
                                ServiceResult<String> restResult1 = null;
                                ServiceResult<String> serviceResult = new ServiceResult<>();
                                try {
                                    restResult1 = LordedexMeHTTPServices.getInstance().addToBlockList(numbers);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                serviceResult.setStatus((restResult1 != null && restResult1.isOk()) ? ServiceResultEnum.SUCCESS : ServiceResultEnum.FAILED);
                                if (serviceResult.isOk()) {
                                    // On success, listeners are told through a BLOCK_CONTACT
                                    // notification and the task returns true, so the screen goes
                                    // back.
                                    NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.BLOCK_CONTACT, null);
                                } else {
                                    // Posted to the view because doInBackground runs off the main
                                    // thread. Returning false keeps the screen open.
                                    view.post(() -> showCustomToast(getContext(), R.string.error_message));
                                    return result;
                                }
                            }
                            break;
                            case ADD_TO_FAVORITES_PINNGLEME:
                            case ADD_TO_FAVORITES_All: {
                                // Passes the whole list, checked and unchecked, because removals
                                // are found by comparing unchecked items against preseleteditems.
                                addFavoriteAction(multiSelectArrayList);
                            }
                            break;
                            case INVITE_FRIENDS: {
                                if (multiSelectArrayList != null) {
                                    String numbersString = "";
                                    int i;
                                    for (i = 0; i < multiSelectArrayList.size(); i++) {
                                        if (multiSelectArrayList.get(i).isSelected()) {
                                            // Each checked raw number is prefixed with a comma, so
                                            // the string starts with one. For example, 555 and 777
                                            // give ",555,777", and an empty string means none were
                                            // checked.
                                            numbersString += "," + multiSelectArrayList.get(i).getLordedexMeNumber().getNumber();
                                        }
                                    }
                                    // The drawer is closed only when the host is a HomeActivity.
                                    if (getActivity() != null && getActivity() instanceof HomeActivity) {
                                        ((HomeActivity) getActivity()).closeDrawer();
                                    }
                                    inviteBySMS(getActivity(), numbersString);
                                }
                            }
                            break;
                            case INVITE_FRIENDS_FOR_GET_GIFT: {
                                if (multiSelectArrayList == null) {
                                    return result;
                                }
                                List<String> numbers = new ArrayList<>();
                                for (MultiSelectListItem contact : multiSelectArrayList) {
                                    if (contact.isSelected()) {
                                        String phoneNumber = contact.getLordedexMeNumber().getNumber();
                                        String e164 = LordedexMeEngineUtils.getE164WithoutPlus(phoneNumber, LordedexMeEngineUtils.getZipCode(), false);
                                        if (e164 != null) {
                                            numbers.add(e164);
                                        }
                                    }
                                }
                                // Counts only numbers that converted to E.164. For example, with a
                                // minimum of 3 and two convertible numbers, an alert is posted and
                                // false is returned, so the screen stays open.
                                if (numbers.size() >= MIN_ALLOWED_COUNT) {
                                    inviteBySMSPromotions(getActivity(), numbers, mGiftCode);
                                } else {
                                    view.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Fills the minimum into the localized message.
                                            String text = String.format(Locale.getDefault(), getString(R.string.min_invitation_count), MIN_ALLOWED_COUNT);
                                            AlertDialogUtils.showAlertWithMessage(getContext(), text, true);
                                        }
                                    });
                                    return result;
                                }
                            }
                            break;

                            case INVITE_FRIENDS_FOR_CHANNEL: {
                                sendInvites();
                                // Set no matter how many invites sendInvites actually sent.
                                startConversation = true;
                            }
                            break;
                        }
                        // True makes onPostExecute call back() unless startConversation is set.
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        progressLayout.setVisibility(View.GONE);
                        actionButton.setEnabled(true);
                        LordedexMeLog.d(TAG, "onPostExecute, startConversation = " + startConversation);
                        // Starting the conversation takes priority over back(). If the host is not
                        // an AddChannelActivity, only a log line is written and the screen stays.
                        if (startConversation) {
                            if (getContext() instanceof  AddChannelActivity){
                                LordedexMeLog.d(TAG, "onPostExecute, Context == AddChannelActivity");
                                ((AddChannelActivity) getContext()).startConversation();
                            } else {
                                LordedexMeLog.d(TAG, "onPostExecute, Context != AddChannelActivity");
                            }
                        } else if (aBoolean){
                            LordedexMeLog.d(TAG, "onPostExecute, aBoolean = " + aBoolean);
                            back();
                        }

                    }
                }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
            }
        });

        multiSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the item's flag and the row's checkbox directly, without notifying the
                // adapter. The position indexes multiSelectArrayList, the same list the adapter
                // was built from.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);

                MultiSelectListItem listItem = multiSelectArrayList.get(position);
                if (listItem.isSelected()) {
                    listItem.setSelected(false);
                    checkBox.setChecked(false);
                } else {
                    listItem.setSelected(true);
                    checkBox.setChecked(true);
                }
            }
        });

        return view;
    }

    /**
     * Called from the action task's background thread. For each checked number that converts to
     * E.164, an add-member request is sent for the conversation's group. Numbers are skipped when
     * the conversion fails or there is no conversation.
     */
    public void sendInvites(){
        if(multiSelectArrayList != null){
            for (MultiSelectListItem contact : multiSelectArrayList) {
                if (contact.isSelected()) {
                    String phoneNumber = contact.getLordedexMeNumber().getNumber();
                    String e164 = LordedexMeEngineUtils.getE164WithoutPlus(phoneNumber, LordedexMeEngineUtils.getZipCode(), false);
                    if (e164 != null && conversation != null) {
                        getMessagingService().sendAddMember(conversation.getLordedexMeGroup().getFiledUid(), e164);
                        LordedexMeLog.d(TAG, "INVITE_FRIENDS_FOR_CHANNEL, now send number = " + e164);
                    }
                }
            }
        }
    }

    /**
     * Compares each item's checked state with preseleteditems. A number that was a favorite and is
     * now unchecked is removed, a number that was not a favorite and is now checked is added, and
     * unchanged items are skipped. The broadcast and notification at the end are sent even when
     * nothing changed or the list is null.
     */
    private void addFavoriteAction(List<MultiSelectListItem> multiSelectArrayList) {
        LordedexMeNumber pnmNumber;
        MultiSelectListItem multiSelectListItem;
        boolean selected;
        LordedexMeContact contact = null;
        if (multiSelectArrayList != null) {
            for (int i = 0; i < multiSelectArrayList.size(); i++) {
                multiSelectListItem = multiSelectArrayList.get(i);
                pnmNumber = multiSelectListItem.getLordedexMeNumber();
                selected = multiSelectListItem.isSelected();

                // contains can match by identity because each item holds the same LordedexMeNumber
                // object that the load task put into the preselected list.
                if (preseleteditems.contains(pnmNumber) && !selected) {// Remove from favorites
                    // addToDB also changes the favorite flag on the item's own number object.
                    addToDB(pnmNumber, false);
                    // The full number is filled in when empty, so the matching contact number gets
                    // one below.
                    if (TextUtils.isEmpty(multiSelectListItem.getLordedexMeNumber().getFullNumber())) {
                        multiSelectListItem.getLordedexMeNumber().setFullNumber(LordedexMeEngineUtils.getFullNumberWithoutPlus(multiSelectListItem.getLordedexMeNumber().getNumber(), LordedexMeEngineUtils.getZipCode(), false));
                    }
                    // When no contact is found, or the contact has no number list, only the stored
                    // number row is changed.
                    contact = LordedexMeContactService.getInstance().getContactByExtId(multiSelectListItem.getLordedexMeNumber().getContactExtId());
                    if (contact != null && contact.getNumbers() != null) {
                        // The chosen number is looked up in the contact and appended only when absent.
                        LordedexMeNumber contactNumber = findOrAddNumber(contact, pnmNumber);
                        contactNumber.setFullNumber(multiSelectListItem.getLordedexMeNumber().getFullNumber());
                        // The contact-level flag is cleared whatever the state of the contact's
                        // other numbers.
                        contact.setFavorite(false);
                        contactNumber.setFavorite(false);
                        ArrayList<LordedexMeContact> list = new ArrayList<>();
                        list.add(contact);
                        SynchronizationManager.INSTANCE.syncUpdateContacts(list);
                        continue;
                    }

                } else if (!preseleteditems.contains(pnmNumber) && selected) {//add To favorites
                    addToDB(pnmNumber, true);
                    if (TextUtils.isEmpty(multiSelectListItem.getLordedexMeNumber().getFullNumber())) {
                        multiSelectListItem.getLordedexMeNumber().setFullNumber(LordedexMeEngineUtils.getFullNumberWithoutPlus(multiSelectListItem.getLordedexMeNumber().getNumber(), LordedexMeEngineUtils.getZipCode(), false));
                    }
                    contact = LordedexMeContactService.getInstance().getContactByExtId(multiSelectListItem.getLordedexMeNumber().getContactExtId());
                    if (contact != null && contact.getNumbers() != null) {
                        contact.setFavorite(true);
                        LordedexMeNumber contactNumber = findOrAddNumber(contact, pnmNumber);
                        contactNumber.setFullNumber(multiSelectListItem.getLordedexMeNumber().getFullNumber());
                        contactNumber.setFavorite(true);
                        ArrayList<LordedexMeContact> list = new ArrayList<>();
                        list.add(contact);
                        SynchronizationManager.INSTANCE.syncUpdateContacts(list);
                    }
                }
            }
        }
        // The same intent goes out as an app-wide broadcast and through NotificationCenter as
        // ADD_FAVORITE_INTENT.
        Intent intent = new Intent("com.zalrebex.lordedex.favoriteAdd");
        LordedexMeApplication.getContext().sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.ADD_FAVORITE_INTENT, intent);
    }

    /**
     * Matches by number string with TextUtils.equals and skips null entries. When there is no
     * match, the passed object itself is appended, so later setters change both the contact's list
     * and the list item. The contact's number list must not be null, which both callers check.
     */
    private LordedexMeNumber findOrAddNumber(LordedexMeContact contact, LordedexMeNumber number) {
        for (LordedexMeNumber n : contact.getNumbers()) {
            if (n != null && TextUtils.equals(n.getNumber(), number.getNumber())) {
                return n;
            }
        }
        contact.getNumbers().add(number);
        return number;
    }

    /**
     * Looks up the stored row by number string. When none exists, the passed number is inserted
     * whole. Otherwise only the stored copy's favorite flag is updated, and the passed object's
     * other fields are not written.
     */
    private void addToDB(LordedexMeNumber number, boolean val) {
        number.setFavorite(val);
        LordedexMeNumber oldNumber = Engine.getInstance().getStorageService().getNumber(number.getNumber());
        if (oldNumber == null) {
            Engine.getInstance().getStorageService().insertNumber(number);
        } else {
            oldNumber.setFavorite(val);
            Engine.getInstance().getStorageService().updateNumber(oldNumber);
        }
    }

    private void loadNumbersList(final MultySelectType multySelectType, final SearchFilterType filterType, final String _searchKey) {
        // Cancelling first means a superseded search cannot install its result, because a
        // cancelled task's result goes to onCancelled instead of onPostExecute.
        StopSearchThread();
        asyncTask = new AsyncTask<Void, Void, List<MultiSelectListItem>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressLayout.setVisibility(View.VISIBLE);
            }

            // Kept per task and copied to preseleteditems only in onPostExecute, so a cancelled or
            // dropped load never replaces it.
            private List<LordedexMeNumber> loadedPreselected = new ArrayList<>();

            @Override
            protected List<MultiSelectListItem> doInBackground(Void... voids) {
                // Built here and installed in onPostExecute. After a search it holds only the
                // favorites among the numbers that query returned.
                List<MultiSelectListItem> items = multiSelectArrayList;
                List<LordedexMeNumber> lordedexMeNumbers = Engine.getInstance().getContactService().getNumbersByKey(filterType, _searchKey);
                // When the service returns null, the current list, which may still be null, is
                // returned unchanged.
                if (lordedexMeNumbers != null) {
                    items = new ArrayList<>();
                    for (LordedexMeNumber lordedexMeNumber : lordedexMeNumbers) {
                        MultiSelectListItem multiSelectListItem = new MultiSelectListItem();
                        multiSelectListItem.setLordedexMeNumber(lordedexMeNumber);
                        switch (multySelectType) {
                            // This empty case falls through into ADD_TO_FAVORITES_All, so both
                            // favorite types start with stored favorites checked. All other types
                            // start with every item unchecked.
                            case ADD_TO_FAVORITES_PINNGLEME: {
                            }
                            case ADD_TO_FAVORITES_All: {
                                multiSelectListItem.setSelected(lordedexMeNumber.isFavorite());
                                if (lordedexMeNumber.isFavorite()) {
                                    loadedPreselected.add(lordedexMeNumber);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        items.add(multiSelectListItem);
                    }
                }

                return items;
            }

            @Override
            protected void onPostExecute(List<MultiSelectListItem> contacts) {
                super.onPostExecute(contacts);
                // After onDestroy the result is dropped, and the fields and views are left as they
                // were.
                if (isDestroed) {
                    return;
                }
                preseleteditems = loadedPreselected;
                // Items are rebuilt on every load, so checks made before a new search are lost.
                // Only the favorite types check items again, and only from the stored flag.
                multiSelectArrayList = contacts;
                progressLayout.setVisibility(View.GONE);
                if (getActivity() != null) {
                    // A new adapter is built each time. It is skipped when the fragment is
                    // detached, but the fields above are still replaced.
                    multiSelectListAdapter = new MultiSelectListAdapter(getActivity(), contacts);
                    multiSelectListView.setAdapter(multiSelectListAdapter);
                    multiSelectListAdapter.notifyDataSetChanged();
                }
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }

    private void StopSearchThread() {
        if (null != asyncTask && !asyncTask.isCancelled()) {
            asyncTask.cancel(false);
        }
    }

    @Override
    public void onDestroy() {
        // Set before cancelling, so even a result already queued for delivery is dropped.
        isDestroed = true;
        StopSearchThread();
        super.onDestroy();
    }

    /**
     * The arguments are read in onCreateView for the channel type and the conversation JSON.
     */
    public static  MultiSelectListFragment newInstance(Bundle args) {
        MultiSelectListFragment fragment = new MultiSelectListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private String mZipCode;
    /**
     * The latest action task, kept so the next tap can cancel it.
     */
    AsyncTask doneAsyncTask;

}
