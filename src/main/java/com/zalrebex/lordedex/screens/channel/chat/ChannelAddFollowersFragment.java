/*
 * Shows a channel's followers in a child SwipeRefreshMembersList fragment, together with the
 * channel's admins read from storage, and an entry that opens the contact picker to add followers.
 * onCreateView loads the stored conversation, sets role flags, builds admin rows with
 * loadMembersList (owner left out), asks the messaging service for the first page of room users,
 * then attaches the child list and gives it the admin rows and an adapter. On a kick or admin
 * revocation in this channel, the observers clear the child's followers, request room users again
 * and rebuild the admin rows. onDestroy removes every observer this fragment registered.
 * lordedexMeContacts is filled by loadMembersList and passed to the picker on click.
 */
package com.zalrebex.lordedex.screens.channel.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.FollowersAndAdminsItem;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.contacts.ScreenTabContacts;
import com.zalrebex.lordedex.swipe.SwipeRefreshMembersList;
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

public class ChannelAddFollowersFragment extends BaseScreen {
    private LinearLayout followerLinearLayout;
    /**
     * Created at the end of onCreateView and given to the child list. The observers call
     * updateList on it.
     */
    private ChannelFollowersListAdapter channelFollowersListAdapter;
    private LordedexMeConversation lordedexMeConversation;
    /**
     * Null if the intent lacks the channel extra; every lookup then uses null.
     */
    private String channelUid;
    private SwipeRefreshMembersList swipeRefreshMembersList;
    /**
     * Admin rows only. Despite the name of the method that builds them, the owner is dropped.
     */
    private List<FollowersAndAdminsItem> onlyAdminsItemList;
    private BroadcastReceiver sendRevokeBroadcastReceiver;
    private BroadcastReceiver memberKikBroadcastReceiver;
    private boolean isOwner = false;
    private boolean isAdmin = false;
    private boolean isPublic = false;
    /**
     * Defaults to true; setChannelProperties clears it only for an owner or admin.
     */
    private boolean isFollower = true;
    private List<GroupChatMember> memberList;
    /**
     * Contacts matched to admin rows; cleared and refilled by each loadMembersList call.
     */
    private List<LordedexMeContact> lordedexMeContacts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.channel_follower_fragment,container,false);
        followerLinearLayout = (LinearLayout) view.findViewById(R.id.name_linear_layout);

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        // Requires an AppCompatActivity host with a support action bar.
        appCompatActivity.getSupportActionBar().setTitle(R.string.followers_text);

        final Bundle intentExtras = getActivity().getIntent().getExtras();
        if (intentExtras != null && intentExtras.containsKey("com.zalrebex.lordedex.CHANNEL_PID")) {
            channelUid = intentExtras.getString("com.zalrebex.lordedex.CHANNEL_PID");
        }
        lordedexMeConversation = getStorageService().getConversationItemByChat(channelUid);
        lordedexMeContacts = new ArrayList<>();
        onlyAdminsItemList = new ArrayList<>();
        memberList = lordedexMeConversation.getLordedexMeGroup().getAdminMembers();
        // Must run before the adapter is created, since the adapter receives isOwner, isAdmin and
        // isFollower.
        setChannelProperties(lordedexMeConversation);
        // Also fills lordedexMeContacts with matched contacts, which the add click hands to the
        // picker as the current list.
        onlyAdminsItemList = loadMembersList(memberList);
        // request the first page of room members
        getMessagingService().sendGetRoomUsers(lordedexMeConversation.getConversationJid(), "0", "9");
        // No role or count check here: whoever sees the entry opens the picker in ADD_FOLLOWERS
        // mode with the current contacts.
        followerLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenTabContacts screenTabContacts = new ScreenTabContacts();
                screenTabContacts.setForWhichScreen(ScreenTabContacts.ForWhichScreen.ADD_FOLLOWERS, lordedexMeConversation);
                screenTabContacts.setActualContactList(lordedexMeContacts);
                screenTabContacts.setChannelJid(channelUid);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_layout_general, screenTabContacts)
                        .commit();
            }
        });

        // The child fragment manager ties the list's lifecycle to this fragment.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        swipeRefreshMembersList = (SwipeRefreshMembersList) Fragment.instantiate(getActivity(), SwipeRefreshMembersList.class.getName());
        transaction.add(R.id.members_linear_holder, swipeRefreshMembersList);
        // commit is asynchronous, so the setAdminsList and setAdapter calls below reach the child
        // before its view exists; the child must keep these values until then.
        transaction.commit();
        swipeRefreshMembersList.setAdminsList(onlyAdminsItemList);

        // Registered under this fragment and the type; removed by the removeObserver call in
        // onDestroy.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.SEND_KIK_MEMBER_BROADCAST, data -> {
            Intent intent = data instanceof Intent ? (Intent) data : null;
            // Payloads that are not an Intent are ignored.
            if (intent == null) return Unit.INSTANCE;
            String roomId = intent.getStringExtra("com.zalrebex.lordedex.SEND_KIK_MEMBER_ROOM_ID");
            // The notification must carry the room id extra. Notifications for other channels are
            // ignored.
            if (roomId.equals(channelUid)) {
                // Old followers are cleared before the first page is requested again. The admin
                // rows are then rebuilt from the reloaded conversation and pushed to both the
                // adapter and the child list.
                swipeRefreshMembersList.clearFollowersList();
                getMessagingService().sendGetRoomUsers(lordedexMeConversation.getConversationJid(), "0", "9");
                lordedexMeConversation = getStorageService().getConversationItemByChat(channelUid);
                onlyAdminsItemList = loadMembersList(lordedexMeConversation.getLordedexMeGroup().getAdminMembers());
                channelFollowersListAdapter.updateList(onlyAdminsItemList);
                swipeRefreshMembersList.setAdminsList(onlyAdminsItemList);
            }
            return Unit.INSTANCE;
        });

        sendRevokeBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String roomId = intent.getStringExtra("com.zalrebex.lordedex.SEND_REVOKE_ADMIN_ROOM_ID");
                if (roomId.equals(channelUid)) {
                    swipeRefreshMembersList.clearFollowersList();
                    getMessagingService().sendGetRoomUsers(lordedexMeConversation.getConversationJid(), "0", "9");
                    lordedexMeConversation = getStorageService().getConversationItemByChat(channelUid);
                    onlyAdminsItemList = loadMembersList(lordedexMeConversation.getLordedexMeGroup().getAdminMembers());
                    channelFollowersListAdapter.updateList(onlyAdminsItemList);
                    swipeRefreshMembersList.setAdminsList(onlyAdminsItemList);
                }
            }
        };
        // Same refresh as for a kick, triggered when an admin is revoked.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.SEND_REVOKE_ADMIN_BROADCAST, data -> {
            Intent intent = data instanceof Intent ? (Intent) data : null;
            if (intent == null) return Unit.INSTANCE;
            String roomId = intent.getStringExtra("com.zalrebex.lordedex.SEND_REVOKE_ADMIN_ROOM_ID");
            if (roomId.equals(channelUid)) {
                swipeRefreshMembersList.clearFollowersList();
                getMessagingService().sendGetRoomUsers(lordedexMeConversation.getConversationJid(), "0", "9");
                lordedexMeConversation = getStorageService().getConversationItemByChat(channelUid);
                onlyAdminsItemList = loadMembersList(lordedexMeConversation.getLordedexMeGroup().getAdminMembers());
                channelFollowersListAdapter.updateList(onlyAdminsItemList);
                swipeRefreshMembersList.setAdminsList(onlyAdminsItemList);
            }
            return Unit.INSTANCE;
        });

        // Sorts by sort position, so admins (1) come before any followers (2) in this list.
        Collections.sort(onlyAdminsItemList, new FollowersAndAdminsItem());
        channelFollowersListAdapter = new ChannelFollowersListAdapter(getContext(), onlyAdminsItemList, channelUid, isOwner, isAdmin, lordedexMeConversation);
        // Passes the role flag computed by setChannelProperties, which is true unless the user is
        // owner or admin.
        channelFollowersListAdapter.setFollower(isFollower);
        swipeRefreshMembersList.setAdapter(channelFollowersListAdapter);
        return view;
    }

    /**
     * Maps members to rows: admins get sort position 1, GROUP_USER members get 2, and any other
     * type is added with no position or type. lordedexMeContacts is cleared first, then each
     * matched contact is appended to it.
     */
    private List<FollowersAndAdminsItem> loadMembersList(List<GroupChatMember> memberList) {
        List<FollowersAndAdminsItem> followersAndAdminsItemList = new ArrayList<>();
        // Cleared first so repeated rebuilds from the observers do not duplicate entries.
        lordedexMeContacts.clear();

        for (int i = 0; i < memberList.size(); i++) {
            FollowersAndAdminsItem followersAndAdminsItem = new FollowersAndAdminsItem();
            // Number derived from the member jid; it serves for the lookup, the "me" test and as a
            // fallback name.
            String numberFromJid = LordedexMeUtils.getPlusNumberFromJid(memberList.get(i).getMemberJid());
            // The shown username is reformatted using the current zip code.
            followersAndAdminsItem.setUsernam(LordedexMeEngineUtils.getE164WithoutPlusAndShortNumbers(numberFromJid, LordedexMeEngineUtils.getZipCode()));
            // Null when the number is not among the user's contacts.
            LordedexMeContact contact = getStorageService().getContactByE164Number(numberFromJid);
            // the owner is not part of the resulting list
            if (memberList.get(i).getMemberType() == GroupChatMember.GroupMemberType.GROUP_OWNER.ordinal()) {
                // These values are set but the row is then discarded, so the owner gets no row and
                // adds no contact.
                followersAndAdminsItem.setSortPosition(0);
                followersAndAdminsItem.setType(getString(R.string.channel_sorting_flag_Channel_Owner));
            } else {
                if (memberList.get(i).getMemberType() == GroupChatMember.GroupMemberType.GROUP_ADMIN.ordinal()){
                    followersAndAdminsItem.setSortPosition(1);
                    followersAndAdminsItem.setType(getString(R.string.channel_sorting_flag_Channel_Admin));
                } else if (memberList.get(i).getMemberType() == GroupChatMember.GroupMemberType.GROUP_USER.ordinal()) {
                    followersAndAdminsItem.setSortPosition(2);
                    followersAndAdminsItem.setType(getString(R.string.channel_sorting_flag_Channel_follower));
                }

                // The "me" label wins over a contact name because the test comes first. The test
                // checks whether the number equals the one taken from the user's own jid.
                if (numberFromJid.equals(LordedexMeUtils.getPlusNumberFromJid(LordedexMeEngineUtils.getJidFromNumber(getUsername())))) {
                    followersAndAdminsItem.setContactName(this.getString(R.string.channel_sorting_flag_ME));
                } else if (contact != null){
                    lordedexMeContacts.add(contact);
                    followersAndAdminsItem.setContactName(contact.getName());
                } else {
                    followersAndAdminsItem.setContactName(numberFromJid);
                }

                if (memberList.get(i).getMemberType() != GroupChatMember.GroupMemberType.GROUP_OWNER.ordinal())
                    followersAndAdminsItemList.add(followersAndAdminsItem);
            }
        }

        return followersAndAdminsItemList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing by this fragment alone drops all its observers, of every notification type.
        NotificationCenter.INSTANCE.removeObserver(this);
    }

    /**
     * Looks up the user's own membership by a jid built from the username and the messaging
     * domain, then sets the three role flags.
     */
    private void setChannelProperties(LordedexMeConversation channel) {
        String jid = getUsername() + "@msg.messaging.example";
        GroupChatMember member = getStorageService().getGroupMembersByJid(channel.getConversationJid(), jid);
        // A non-member is treated as a follower with no admin rights.
        if (member == null) {
            isOwner = false;
            isAdmin = false;
            isFollower = true;
        } else if (member.getMemberType() == GroupChatMember.GroupMemberType.GROUP_OWNER.ordinal()) {
            isOwner = true;
            isAdmin = false;
            isFollower = false;
        } else if (member.getMemberType() == GroupChatMember.GroupMemberType.GROUP_ADMIN.ordinal()) {
            isOwner = false;
            isAdmin = true;
            isFollower = false;
        }
    }

    @Override
    public String getUsername() {
        // Returns null when no username is configured, which affects both the jid built here and
        // the "me" test.
        return getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", null);
    }
}
