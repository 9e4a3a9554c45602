/*
 * Shows a channel's admins followed by its followers in a swipe-to-refresh list, loading followers
 * ten at a time. A pull calls initiateRefresh, which takes the current chat and asks the messaging
 * service for room users, starting at the number of followers already shown. The reply comes back
 * as a SEND_COMPLETE_GET_MEMBERS notification; its member strings become items, which are joined
 * after the admins list and handed to the adapter. setAdapter and setAdminsList have to run before
 * the view is created and before any refresh, because onViewCreated, loadMembers and
 * onRefreshComplete all read them.
 */
package com.zalrebex.lordedex.swipe;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.FollowersAndAdminsItem;
import com.zalrebex.lordedex.screens.channel.chat.ChannelFollowersListAdapter;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class SwipeRefreshMembersList extends SwipeRefreshListFragment {

    private static final String TAG = SwipeRefreshMembersList.class.getCanonicalName();
    private ChannelFollowersListAdapter mAdapter;
    private BroadcastReceiver membersBrodcastReceiver;
    private LordedexMeConversation chatData;
    /**
     * Followers gathered over successive pages; each new page goes in front of what is already
     * held, and the list is emptied only by clearFollowersList.
     */
    private List<FollowersAndAdminsItem> followersList = new ArrayList<>();
    private List<FollowersAndAdminsItem> adminsList;
    /**
     * Rebuilt from the admins and followers after each completed load, then given to the adapter.
     */
    private List<FollowersAndAdminsItem> all =  new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The observer is removed in onDestroy. A null or empty member list only stops the
        // spinner and leaves the shown list as it is.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.SEND_COMPLETE_GET_MEMBERS, (arg) -> {
            // The member list is read from the messaging service's channel members object, not
            // from the notification argument.
            List<String> membersList = Engine.getInstance().getMessagingService().getChannelMembersObject().getMembersList();
            if (membersList != null){
                if (membersList.size()>0){
                    onRefreshComplete(membersList);
                } else {
                    setRefreshing(false);
                }
            } else {
                setRefreshing(false);
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDividerHeight(0);
        getListView().setStackFromBottom(false);
        // 1 is AbsListView.TRANSCRIPT_MODE_NORMAL: the list scrolls to the end on a data change
        // only when the last row is already visible.
        getListView().setTranscriptMode(1);
        // Attaches whatever setAdapter stored; an adapter set after this point is not attached
        // here.
        setListAdapter(mAdapter);

        setColorScheme(R.color.color_scheme_1_1, R.color.color_scheme_1_2, R.color.color_scheme_1_3,
                R.color.color_scheme_1_4);
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LordedexMeLog.i(TAG, "!!!!!onRefresh called from SwipeRefreshLayout");
                initiateRefresh();
            }
        });
        getListView().setSelector(R.color.color_dark_gray_full_trans);
        getListView().setPadding(0,0,0, LordedexMeUtils.dpToPx(10));
        // With 10dp of bottom padding and no clipping, the last row can scroll up over the padding
        // instead of being cut off at the edge.
        getListView().setClipToPadding(false);
    }

    public void initiateRefresh() {
        LordedexMeLog.i(TAG, "initiateRefresh");
        chatData = Engine.getInstance().getMessagingService().getCurrChat();
        loadMembers();
    }

    private void loadMembers() {
        if (chatData != null) {
            // number of followers already shown, used as the paging offset
            int count =  mAdapter.getCount() - adminsList.size();
            // Example: 2 admins and 15 followers on screen give an adapter count of 17, so count
            // is 15 and ten users are requested from offset 15.
            Engine.getInstance().getMessagingService().sendGetRoomUsers(chatData.getConversationJid(), String.valueOf(count), "10");
        }
    }

    private void onRefreshComplete(List<String> result) {
        setRefreshing(false);
        all.clear();

        if (result.size() > 0) {
            for (String follower : result) {
                LordedexMeContact contact = Engine.getInstance().getStorageService().getContactByE164Number(follower);
                FollowersAndAdminsItem item = new FollowersAndAdminsItem();
                item.setSortPosition(2);
                item.setUsernam(follower);
                item.setType(getString(R.string.channel_sorting_flag_Channel_follower));
                // The check uses contains, so any member string that includes the configured own
                // username is labelled as the current user; otherwise the stored contact name is
                // used, and failing that the raw member string.
                if (follower.contains(Engine.getInstance().getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", null))) {
                    item.setContactName(getString(R.string.channel_sorting_flag_ME));
                } else if (contact != null) {
                    item.setContactName(contact.getName());
                } else {
                    item.setContactName(follower);
                }
                // Inserting at index 0 reverses each page and places it before earlier pages: page
                // [a, b] gives [b, a], and a later page [c] gives [c, b, a].
                followersList.add(0,item);
            }
            all.addAll(followersList);
            // Admins go in front, so the adapter receives the admins first and then the followers.
            all.addAll(0, adminsList);
            mAdapter.updateList(all);
        } else {
            // An empty result leaves the adapter as it is and only scrolls back to the top.
            getListView().setSelection(0);
        }
    }

    public void setAdapter(ChannelFollowersListAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer added in onCreate, so the members callback cannot reach this
        // fragment after it is destroyed.
        NotificationCenter.INSTANCE.removeObserver(this);
    }

    public void setAdminsList(List<FollowersAndAdminsItem> adminsList) {
        this.adminsList =  adminsList;
    }

    public void clearFollowersList() {
        // Only clears the gathered followers; the next paging offset is still taken from the
        // adapter's count.
        followersList.clear();
    }
}
