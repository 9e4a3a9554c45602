/*
 * Lets the user pick members for a new chat, then opens either a one-to-one conversation or a new
 * group. Typing in the search box filters a child GroupChatContactsFragment list. Tapping a row,
 * or the raw-number row, adds a chip to a horizontal strip and records the contact in
 * chatmembersList and its number in pinnglemeContactList, which are added to and removed from
 * together. The confirm menu item reads those lists: one member starts a direct chat, and several
 * create, store and send a group. A broadcast receiver registered in onCreateView and removed in
 * onDestroyView opens the group chat once a room id arrives.
 */
package com.zalrebex.lordedex.screens.sms.groupchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.SearchContactAdapter;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.contacts.GroupChatContactsFragment;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.utils.LordedexMeContactUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.List;

public class GroupChatMembersFragment extends BaseScreen {

    private static final String TAG = GroupChatMembersFragment.class.getCanonicalName();
    private LinearLayout groupChatMembersLayout;
    private EditText searchContactPlase;
    private EditText groupNaneEditText;
    private RelativeLayout singleMessageContactLayout;
    private TextView singleContactNumber;
    private RelativeLayout listPlaceHolder;
    private HorizontalScrollView membersHorizontalScrollView;
    private LinearLayout groupNameLayout;
    private List<LordedexMeContact> searchContacts;
    private GroupChatContactsFragment mContactsListFragment;


    /**
     * Numbers handed to group creation; each add or remove here is paired with one on
     * chatmembersList.
     */
    private List<LordedexMeNumber> pinnglemeContactList;
    /**
     * Contacts shown as chips; its size drives showInfoPanel, and the first entry is used for a
     * direct chat.
     */
    private List<LordedexMeContact> chatmembersList;
    private SearchContactAdapter searchContactsAdapter;
    private MenuItem mMenuDoneBtn;
    /**
     * Set when a group is created; currentGroupDescription is later passed by the receiver to
     * stratGroupChat.
     */
    private String currentRoomId;
    private String currentGroupTitle;
    private String currentGroupDescription;
    BroadcastReceiver groupReceiver;

    /**
     * Registers this screen's id and type with BaseScreen at construction time.
     */
    public GroupChatMembersFragment() {
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.GROUP_CHAT);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.group_member_menu, menu);
        mMenuDoneBtn = menu.findItem(R.id.confirm_button);
        mMenuDoneBtn.setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.confirm_button) {
            startConversationFromGroupFragment();
        }
        // The confirm action still falls through to super, so the base screen sees every item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_chat_members_layout, container, false);
        // Without this, onCreateOptionsMenu is not called and the confirm item never appears.
        setHasOptionsMenu(true);

        // Lists are recreated with every new view, so members picked in an earlier view are
        // dropped.
        chatmembersList = new ArrayList<>();
        pinnglemeContactList = new ArrayList<>();
        groupChatMembersLayout = view.findViewById(R.id.group_chat_members_layout);
        searchContactPlase = view.findViewById(R.id.name_or_number_edit_text);
        groupNaneEditText = view.findViewById(R.id.group_mane_edit_text);
        singleMessageContactLayout = view.findViewById(R.id.single_message_contact_layout);
        singleContactNumber = view.findViewById(R.id.single_contact_number);
        membersHorizontalScrollView = view.findViewById(R.id.members_horizontal_scroll_view);
        groupNameLayout = view.findViewById(R.id.group_name_layout);
        mContactsListFragment = new GroupChatContactsFragment();
        listPlaceHolder = view.findViewById(R.id.list_place_holder);

        // The contact list lives in this child fragment. Its ListView is not reachable yet, which
        // is why the item click listener is attached in onResume.
        getChildFragmentManager().beginTransaction().add(R.id.list_place_holder, mContactsListFragment).commit();

        searchContactPlase.addTextChangedListener(searchTextChangedListener);
        // Adds the number shown in the raw-number row, filled by the search watcher when nothing
        // matches, as an ad hoc contact named after the number.
        singleMessageContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = singleContactNumber.getText().toString();
                if (number != null) {
                    // checkContactNumber shows its own message when it rejects a number, so
                    // nothing more is shown here.
                    if (checkContactNumber(number)) {
                        LordedexMeContact contact = new LordedexMeContact();
                        List<LordedexMeNumber> array = new ArrayList<>();
                        LordedexMeNumber phoneNumber = new LordedexMeNumber();
                        phoneNumber.setNumber(number);
                        phoneNumber.setFullNumber(number);
                        array.add(phoneNumber);
                        contact.setNumbers(array);
                        contact.setName(number);
                        // Ids from 100 up keep raw-number chips apart from list chips, which use
                        // the row position. For example, with two chips already present the new
                        // chip gets id 102.
                        groupChatMembersLayout.addView(createNewView(contact, groupChatMembersLayout.getChildCount() + 100));
                        chatmembersList.add(contact);
                        pinnglemeContactList.add(phoneNumber);
                        contact.setAddGroup(true);
                        // Clearing the text fires the watcher again, which reruns the search with
                        // an empty key and restores the full list.
                        searchContactPlase.setText("");
                        showInfoPanel();
                    }
                } else {
                    showInfoMessage(R.string.invalid_number);
                }
            }
        });

        // Completes group creation: a GROUP_CHAT_CREATED broadcast carries the room id, which is
        // used to open the group chat.
        groupReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String roomId = intent.getStringExtra("com.zalrebex.lordedex.GROUP_CHAT_ROOMID");
                stratGroupChat(pinnglemeContactList, roomId, currentGroupDescription);
            }
        };
        IntentFilter groupFilter = new IntentFilter("com.zalrebex.lordedex.GROUP_CHAT_CREATED");
        // From API 33 a runtime receiver must declare whether it is exported; this one is
        // registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(groupReceiver, groupFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(groupReceiver, groupFilter);
        }
        return view;
    }

    /**
     * Toggles a contact in or out of the group. Removal finds the chip tagged with the clicked
     * contact.
     */
    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from the child fragment's adapter, so position indexes that adapter's
            // current, possibly filtered, data.
            LordedexMeContact lordedexMeContact = (LordedexMeContact) mContactsListFragment.mAdapter.getItem(position);
            if (lordedexMeContact.isAddGroup()) {
                for (int i = 0; i < groupChatMembersLayout.getChildCount(); i++) {
                    // Chips are matched by object identity with the tag set in createNewView, not
                    // by equals.
                    if (groupChatMembersLayout.getChildAt(i).getTag() == lordedexMeContact) {
                        groupChatMembersLayout.removeView(groupChatMembersLayout.getChildAt(i));
                        // Removes the contact's first number, matching the single number added per
                        // contact.
                        pinnglemeContactList.remove(lordedexMeContact.getNumbers().get(0));
                        chatmembersList.remove(lordedexMeContact);

                    }
                }
                lordedexMeContact.setAddGroup(false);
            } else {
                // The contact is reloaded by external id to read its stored numbers; only the
                // first number is used.
                Long extId = lordedexMeContact.getExtId();
                LordedexMeContact con = getContactService().getContactByExtId(extId);
                LordedexMeNumber lordedexMeNumber = con.getNumbers().get(0);
                String phoneNumber = lordedexMeNumber.getNumber();
                if (checkContactNumber(phoneNumber)) {
                    // List picks use the row position as the chip id, so row 5 gives id 5.
                    groupChatMembersLayout.addView(createNewView(lordedexMeContact, position));
                    chatmembersList.add(lordedexMeContact);
                    pinnglemeContactList.add(lordedexMeNumber);
                    lordedexMeContact.setAddGroup(true);
                }
            }
            showInfoPanel();
            // Redraws the rows so the changed isAddGroup flag is shown.
            mContactsListFragment.mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * @param contact - selected contact
     * @param id      - current linear layout id={position of selected item in list view}
     * @return - return created view
     */

    private LinearLayout createNewView(LordedexMeContact contact, int id) {
        // Tapping the chip scrolls the list to the contact's current row, if it is listed.
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setId(id);
        // The list click handler compares against this tag, by identity, when removing the chip.
        linearLayout.setTag(contact);
        linearLayout.setClickable(true);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdapterView<?> listView = mContactsListFragment.getListView();
                for (int p = 0; p < listView.getCount(); p++) {
                    if (listView.getItemAtPosition(p) == contact) {
                        mContactsListFragment.getListView().smoothScrollToPosition(p);
                        break;
                    }
                }
            }
        });

        ImageView image = new ImageView(getActivity());
        TextView textView = new TextView(getActivity());
        textView.setTextSize(12);

        LinearLayout.LayoutParams linearLayParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayParams.gravity = Gravity.CENTER;
        // 3dp on each side separates neighbouring chips; each chip stacks a 40dp square image
        // above its 12sp name.
        linearLayParams.setMargins(LordedexMeUtils.dpToPx(3), 0, LordedexMeUtils.dpToPx(3), 0);


        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LordedexMeUtils.dpToPx(40), LordedexMeUtils.dpToPx(40));
        textView.setText(contact.getName());

        image.setLayoutParams(imageParams);
        linearLayout.addView(image);
        linearLayout.addView(textView);
        linearLayout.setLayoutParams(linearLayParams);

        return linearLayout;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchContactsAdapter = new SearchContactAdapter(null, getActivity());
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; each created view registers once, so this
        // runs once per view.
        getActivity().unregisterReceiver(groupReceiver);
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The child fragment's list view can still be null here; if so, the click listener is not
        // attached on this resume.
        if (mContactsListFragment.getListView() != null) {
            mContactsListFragment.getListView().setOnItemClickListener(listItemClickListener);
            // Preloads the empty-key result only once; the text watcher replaces it on every edit.
            if (searchContacts == null) {
                searchContacts = LordedexMeContactUtils.searchContacts("", 1, true);
            }
        }
    }


    private TextWatcher searchTextChangedListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String searchKey = GroupChatMembersFragment.this.searchContactPlase.getText().toString();
            int keylen = searchKey.length();

            // Search contacts matching the typed text
            searchContacts = LordedexMeContactUtils.searchContacts(searchKey, 1, true);

            // The adapter receives the search key along with the results.
            mContactsListFragment.mAdapter.update(searchContacts, searchKey);
            mContactsListFragment.mAdapter.notifyDataSetChanged();

            // With no match, the list is hidden and the typed text is copied into the raw-number
            // row so it can be added directly, for example an unsaved number.
            if (searchContacts.size() == 0) {
                listPlaceHolder.setVisibility(View.GONE);
                singleContactNumber.setText(searchKey);
            } else {
                listPlaceHolder.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Any member shows both the group name field and the chip strip; an empty list hides both.
     */
    private void showInfoPanel() {
        if (chatmembersList.size() > 0) {
            if (chatmembersList.size() >= 1) {
                if (groupNameLayout.getVisibility() == View.GONE) {
                    groupNameLayout.setVisibility(View.VISIBLE);
                }
            } else {
                groupNameLayout.setVisibility(View.GONE);
            }
            if (membersHorizontalScrollView.getVisibility() == View.GONE) {
                membersHorizontalScrollView.setVisibility(View.VISIBLE);
            }
        } else {
            groupNameLayout.setVisibility(View.GONE);
            membersHorizontalScrollView.setVisibility(View.GONE);
        }
    }

    public void startConversationFromGroupFragment() {
        // No members: only a prompt is shown and nothing else happens.
        if (pinnglemeContactList.size() == 0) {
            showInfoMessage(R.string.enter_name_or_number);
            return;
        } else if (pinnglemeContactList.size() > 1) {
            if (groupNaneEditText.getText().toString().length() > 0) {
                LordedexMeConversation groupLordedexMeConversation = new LordedexMeConversation();

                LordedexMeGroup group = new LordedexMeGroup();
                // The group is built from the current numbers and the typed name, with an empty
                // third argument.
                group.createGroupChat(pinnglemeContactList, groupNaneEditText.getText().toString(), "");

                currentRoomId = group.getFiledUid();
                currentGroupTitle = group.getFiledName();
                currentGroupDescription = group.getFiledStatus();
                groupLordedexMeConversation.setConversationJid(group.getFiledUid());

                // Storage returns the conversation for the group uid. Its stored group id is
                // copied onto the new group and every member before the group table is updated.
                LordedexMeConversation newGroupConversation = getStorageService().createOrGetConversationForGroup(group.getFiledUid());
                // If storage returns null, nothing is sent and the screen stays open.
                if (newGroupConversation != null) {
                    group.setFiledId(newGroupConversation.getLordedexMeGroup().getFiledId());

                    for (int i = 0; i < group.getAllMembers().size(); i++) {
                        group.getAllMembers().get(i).setGroupId(newGroupConversation.getLordedexMeGroup().getFiledId());
                    }
                    getStorageService().updatetGroupTable(group);
                    newGroupConversation.setLordedexMeGroup(group);
                    newGroupConversation.setLastUpdateDate(System.currentTimeMillis());
                    newGroupConversation.setGroup(true);
                    getStorageService().updateLordedexMeConversation(newGroupConversation);
                    LordedexMeLog.i("GOUP_CREATE", "     MEMBERS_FRAGMENT_JID ==== " + newGroupConversation.getConversationJid());
                    // The conversation becomes current before the create request is sent; the chat
                    // itself opens later, from the broadcast receiver.
                    getMessagingService().setCurrChat(newGroupConversation);
                    getMessagingService().sendCreateGroup(newGroupConversation);
                }

            } else {
                showInfoMessage(R.string.set_group_name_text);
            }

        } else {
            // Exactly one member: a direct conversation opens with that contact's first number,
            // then the activity closes.
            String number = pinnglemeContactList.get(0).getNumber();
            String name = chatmembersList.get(0).getName();
            startConversation(number, name, chatmembersList.get(0), false);
            getActivity().finish();
        }
    }

    /**
     * Converts a number to E.164 without the plus sign using the current zip code; null or empty
     * input yields null.
     */
    private String checkNumber(String n) {
        String e164Number = null;
        if (n != null && n.length() != 0) {
            e164Number = LordedexMeEngineUtils.getE164WithoutPlus(n, LordedexMeEngineUtils.getZipCode(), false);
        }
        return e164Number;
    }

    /**
     * Opens the chat screen and closes this activity after initGroupChatData returns true.
     */
    private void stratGroupChat(List<LordedexMeNumber> numberList, String jid, String description) {
        if (initGroupChatData(numberList, jid, description)) {
            getScreenService().showFragment(ScreenChat.class);
            getActivity().finish();
        }
    }

    private boolean initGroupChatData(List<LordedexMeNumber> lordedexMeNumbers, String roomId, String description) {
        // Only roomId is used: the stored conversation is marked as a complete group and made
        // current, and online status is requested. Returns true on every path that completes.
        LordedexMeConversation newGroupConversation = getStorageService().getConversationItemByChat(roomId);
        newGroupConversation.setGroup(true);
        newGroupConversation.setComplete(true);
        getMessagingService().setCurrChat(newGroupConversation);
        getMessagingService().requestOnlineStatus();
        return true;
    }

    /**
     * This method checks entered number is correct or not
     * if entered number length==0
     * if entered number format is wrong
     * if entered number is the same as currrent user number
     *
     * @param n - phone number
     * @return if true number is valid, else invalid
     */

    private boolean checkContactNumber(String n) {
        // Null or empty input returns false without showing any message.
        if (n != null && n.length() != 0) {
            String e164Number = LordedexMeEngineUtils.getE164WithoutPlus(n, LordedexMeEngineUtils.getZipCode(), false);
            if (e164Number == null) {
                showInfoMessage(R.string.invalid_number);
                return false;
            }

            // Rejects the user's own registered id, compared in the same E.164-without-plus form.
            if (e164Number.equals(LordedexMeEngineUtils.getCurrentRegisteredUserId())) {
                showInfoMessage(R.string.same_number_as_registred);
                return false;
            }
            return true;
        }

        return false;
    }
}
