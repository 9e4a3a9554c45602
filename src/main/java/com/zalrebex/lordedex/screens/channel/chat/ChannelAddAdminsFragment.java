/*
 * Shows the owner and admins of one channel and, for the owner, an entry that opens the contact
 * picker to add more admins. onCreateView takes the channel id from the host activity's intent,
 * loads the stored conversation, sets isOwner and isAdmin from the user's own membership, then
 * builds, sorts and hands the rows to a ChannelFollowersListAdapter. Two NotificationCenter
 * observers reload the conversation and rebuild the rows when an admin is revoked or a member is
 * kicked in this channel, and onDestroy removes both. The lordedexMeContacts list is filled by
 * loadAdminsList and read by the add click handler.
 */
package com.zalrebex.lordedex.screens.channel.chat;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.FollowersAndAdminsItem;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.contacts.ScreenTabContacts;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

public class ChannelAddAdminsFragment extends BaseScreen {

    private LinearLayout addAdmins;
    private View viewAboveAddAdminsLinearLayout;
    private ListView adminsListView;
    /**
     * Backs adminsListView; the observers push rebuilt rows into it with updateList.
     */
    private ChannelFollowersListAdapter channelAdminsRecyclerAdapter;
    private List<FollowersAndAdminsItem> followersAndAdminsItemList;
    /**
     * Reloaded from storage by each observer callback, so it reflects the admin list at the last
     * notification.
     */
    private LordedexMeConversation lordedexMeConversation;
    /**
     * Contacts matched to the admin rows; owned by loadAdminsList, which clears and refills it,
     * and passed to the picker on click.
     */
    private List<LordedexMeContact> lordedexMeContacts;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Stays null when the intent lacks the channel extra, and that null then goes to every storage
     * lookup.
     */
    private String channelUid;
    private List<GroupChatMember> memberList;
    private BroadcastReceiver sendRevokeBroadcastReceiver;
    private BroadcastReceiver memberKikBroadcastReceiver;
    /**
     * setChannelProperties overwrites these defaults. Only the owner keeps isOwner true.
     */
    private boolean isOwner = true;
    private boolean isAdmin = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.channel_admins_fragment, container, false);

        addAdmins = (LinearLayout) view.findViewById(R.id.name_linear_layout);
        viewAboveAddAdminsLinearLayout = view.findViewById(R.id.view11);
        lordedexMeContacts = new ArrayList<>();
        followersAndAdminsItemList = new ArrayList<>();

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        // Requires an AppCompatActivity host with a support action bar; otherwise the cast or the
        // title call throws.
        appCompatActivity.getSupportActionBar().setTitle(R.string.admins_text);

        final Bundle intentExtras = getActivity().getIntent().getExtras();
        if (intentExtras != null && intentExtras.containsKey("com.zalrebex.lordedex.CHANNEL_PID")) {
            channelUid = intentExtras.getString("com.zalrebex.lordedex.CHANNEL_PID");
        }
        lordedexMeConversation = getStorageService().getConversationItemByChat(channelUid);
        // Must run before the visibility choice and the adapter creation below, which both read
        // isOwner and isAdmin.
        setChannelProperties(lordedexMeConversation);

        memberList = lordedexMeConversation.getLordedexMeGroup().getAdminMembers();
        // Besides building rows, this appends each matched phone contact to lordedexMeContacts. The
        // add click passes that list to the picker.
        followersAndAdminsItemList = loadAdminsList(memberList);

        addAdmins.setOnClickListener(view1 -> {
            String jid = getUsername() + "@msg.chat-host.example";
            // The count is read from storage at click time, so admins added since the screen
            // opened are counted. With 49 admins the picker opens; with 50 or more the limit
            // dialog shows instead.
            if (getStorageService().getChannelsAdminsCount(channelUid) < 50) {
                ScreenTabContacts screenTabContacts = new ScreenTabContacts();
                // ADD_ADMIN mode and the conversation tell the picker what the chosen contacts are
                // for.
                screenTabContacts.setForWhichScreen(ScreenTabContacts.ForWhichScreen.ADD_ADMIN, lordedexMeConversation);
                screenTabContacts.setActualContactList(lordedexMeContacts);
                screenTabContacts.setChannelJid(channelUid);
                // replace removes this fragment from main_layout_general; no back stack entry is
                // added.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_layout_general, screenTabContacts)
                        .commit();
            } else {
                showAdminsLimitAlertDialog();
            }
        });


        // Owner is tested first, so it wins. If the user is neither owner nor admin, neither
        // branch runs and the entry keeps the visibility set in the layout.
        if (isOwner) {
            addAdmins.setVisibility(View.VISIBLE);
            viewAboveAddAdminsLinearLayout.setVisibility(View.VISIBLE);
        } else if (isAdmin) {
            addAdmins.setVisibility(View.GONE);
            viewAboveAddAdminsLinearLayout.setVisibility(View.GONE);
        }

        adminsListView = (ListView) view.findViewById(R.id.admins_list_View);
        layoutManager = new LinearLayoutManager(view.getContext());


        // FollowersAndAdminsItem serves as its own Comparator here; the owner row (sort position
        // 0) comes before admin rows (1).
        Collections.sort(followersAndAdminsItemList, new FollowersAndAdminsItem());
        // Receives the role flags and conversation computed above.
        channelAdminsRecyclerAdapter = new ChannelFollowersListAdapter(getContext(), followersAndAdminsItemList, channelUid, isOwner, isAdmin, lordedexMeConversation);
        adminsListView.setAdapter(channelAdminsRecyclerAdapter);

        // Registered under this fragment and the notification type, the same key onDestroy uses to
        // remove it.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.SEND_REVOKE_ADMIN_BROADCAST, data -> {
            // Payloads that are not an Intent are ignored.
            Intent intent = data instanceof Intent ? (Intent) data : null;
            if (intent == null) return Unit.INSTANCE;
            String roomId = intent.getStringExtra("com.zalrebex.lordedex.SEND_REVOKE_ADMIN_ROOM_ID");
            // The notification must carry the room id extra, because equals is called on the value
            // read from it. Notifications for other channels are ignored.
            if (roomId.equals(channelUid)) {
                // The conversation is read again because the stored admin list has changed. The
                // rebuild also refreshes lordedexMeContacts.
                lordedexMeConversation = getStorageService().getConversationItemByChat(channelUid);
                followersAndAdminsItemList = loadAdminsList(lordedexMeConversation.getLordedexMeGroup().getAdminMembers());
                channelAdminsRecyclerAdapter.updateList(followersAndAdminsItemList);
            }

            return Unit.INSTANCE;
        });
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.SEND_KIK_MEMBER_BROADCAST, data -> {
            Intent intent = data instanceof Intent ? (Intent) data : null;
            if (intent == null) return Unit.INSTANCE;
            String roomId = intent.getStringExtra("com.zalrebex.lordedex.SEND_KIK_MEMBER_ROOM_ID");
            // Same reload as for revocations, so a kicked admin disappears from the rows.
            if (roomId.equals(channelUid)) {
                lordedexMeConversation = getStorageService().getConversationItemByChat(channelUid);
                followersAndAdminsItemList = loadAdminsList(lordedexMeConversation.getLordedexMeGroup().getAdminMembers());
                channelAdminsRecyclerAdapter.updateList(followersAndAdminsItemList);
            }
            return Unit.INSTANCE;
        });

        return view;
    }

    /**
     * Builds one row per owner or admin and skips GROUP_USER members. A member of any other type
     * is still added, but with no sort position or type label. The result is a new list each call.
     * lordedexMeContacts is cleared and refilled on each call.
     */
    private List<FollowersAndAdminsItem> loadAdminsList(List<GroupChatMember> memberList) {
        List<FollowersAndAdminsItem> followersAndAdminsItemList = new ArrayList<>();
        // Clearing first keeps repeated calls from the observers from duplicating contacts.
        lordedexMeContacts.clear();

        for (int i = 0; i < memberList.size(); i++) {
            FollowersAndAdminsItem followersAndAdminsItem = new FollowersAndAdminsItem();
            // The phone number is derived from the member's jid and used both for the contact
            // lookup and as a fallback name.
            String numberFromJid = LordedexMeUtils.getPlusNumberFromJid(memberList.get(i).getMemberJid());
            // May return null when the number is not in the user's contacts.
            LordedexMeContact contact = getStorageService().getContactByE164Number(numberFromJid);
            // The number shown as username is reformatted using the current zip code.
            followersAndAdminsItem.setUsernam(LordedexMeEngineUtils.getE164WithoutPlusAndShortNumbers(numberFromJid, LordedexMeEngineUtils.getZipCode()));

            // Member types are stored as ints and compared against the enum's ordinals.
            if (memberList.get(i).getMemberType() == GroupChatMember.GroupMemberType.GROUP_OWNER.ordinal()) {
                followersAndAdminsItem.setSortPosition(0);
                followersAndAdminsItem.setType(getString(R.string.channel_sorting_flag_Channel_Owner));
            } else if (memberList.get(i).getMemberType() == GroupChatMember.GroupMemberType.GROUP_ADMIN.ordinal()) {
                followersAndAdminsItem.setSortPosition(1);
                followersAndAdminsItem.setType(getString(R.string.channel_sorting_flag_Channel_Admin));
            } else if (memberList.get(i).getMemberType() == GroupChatMember.GroupMemberType.GROUP_USER.ordinal()){
                // Skipping here also keeps followers' contacts out of lordedexMeContacts.
                continue;
            }

            // Checked before the contact lookup, so the user's own row always shows the "me"
            // label. The match compares the username with the local part of the member's jid. A
            // number with no matching contact falls back to showing the number itself.
            if (memberList.get(i).getMemberJid().startsWith(getUsername() + "@")) {
                followersAndAdminsItem.setContactName(this.getString(R.string.channel_sorting_flag_ME));
            } else if (contact != null){
                lordedexMeContacts.add(contact);
                followersAndAdminsItem.setContactName(contact.getName());
            } else {
                followersAndAdminsItem.setContactName(numberFromJid);
            }
            followersAndAdminsItemList.add(followersAndAdminsItem);
        }

        return followersAndAdminsItemList;
    }


    /**
     * Single OK button with no listener, so the dialog only dismisses.
     */
    private void showAdminsLimitAlertDialog() {
        AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(getActivity());
        alertDialog.setTitle(R.string.public_channel_limit_title);
        alertDialog.setMessage(R.string.admins_limit_text);
        alertDialog.setNegativeButton(R.string.ok, null);
        AlertDialog alert = alertDialog.create();
        alert.show();
        // Registers the dialog as the current one with AlertDialogUtils.
        AlertDialogUtils.setCurrentDialog(alert);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both observers are removed so no callback reaches the destroyed fragment.
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.SEND_REVOKE_ADMIN_BROADCAST);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.SEND_KIK_MEMBER_BROADCAST);
    }

    /**
     * Finds the user's own membership by building their jid from the configured username and the
     * messaging server's domain, under which the engine stores members.
     */
    private void setChannelProperties(LordedexMeConversation channel) {
        String jid = getUsername() + "@msg.messaging.example";
        // Returns null when the user is not a member of this channel.
        GroupChatMember member = getStorageService().getGroupMembersByJid(channel.getConversationJid(), jid);
        // Not a member: both flags false, so the add entry keeps its layout visibility.
        if (member == null) {
            isOwner = false;
            isAdmin = false;
        } else if (member.getMemberType() == GroupChatMember.GroupMemberType.GROUP_OWNER.ordinal()) {
            isOwner = true;
            isAdmin = false;
        } else if (member.getMemberType() == GroupChatMember.GroupMemberType.GROUP_ADMIN.ordinal()) {
            isOwner = false;
            isAdmin = true;
        } else {
            isOwner = false;
            isAdmin = false;
        }
    }

    @Override
    public String getUsername() {
        // Returns null if the username is not configured; the jids built from it then start with
        // "null".
        return getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", null);
    }
}
