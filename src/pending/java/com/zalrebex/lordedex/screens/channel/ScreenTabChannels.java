/*
 * Shows the user's channel conversations as a searchable, paged list in a RecyclerView backed by a
 * static ChatSearchAdapter. onCreateView builds the adapter and registers a broadcast receiver, a
 * mute listener, NotificationCenter observers, an UpdateChatService listener and the
 * SynchronizationManager channel updater; onDestroyView removes them again. Every load or refresh
 * does its storage or HTTP work in an AsyncTask's doInBackground, then applies the result to the
 * adapter in onPostExecute on the main thread, where it also switches the "no messages" layout.
 * Typing a query reloads from offset 0, and scrolling near the end appends the next page. Change
 * events for one jid, one conversation id or a set of pids update only the affected rows.
 */
package com.zalrebex.lordedex.screens.channel;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.ChatSearchAdapter;
import com.zalrebex.lordedex.interfaces.BaseClickListeners;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.lordedex.screens.viewholders.ChatHeaderView;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.ChatUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.SearchUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.ChannelUpdater;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.SynchronizationManager;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.http.HashtagBean;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.mute.Mute;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.UpdateChatListener;
import com.zalrebex.pinngleme.core.services.UpdateChatService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMuteService;
import com.zalrebex.pinngleme.core.utils.ObjectType;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public class ScreenTabChannels extends BaseScreen implements UpdateChatListener, ChannelUpdater {

    /**
     * Set to true only in channel mode (loadOnlyGroupChats == 3) when there is nothing to show,
     * and back to false whenever rows are shown.
     */
    private boolean empty;

    /**
     * Raw set of jids; each finished OnSyncUpdater removes the jids it processed from it.
     */
    Set jids = new HashSet<String>();

    ObjectMapper mapper = new ObjectMapper();
    private static final String TAG = ScreenTabChannels.class.getCanonicalName();
    /**
     * Static, so it is shared by all instances and replaced on every onCreateView; the background
     * tasks check it for null before touching it.
     */
    private static ChatSearchAdapter mAdapter;
    BaseClickListeners mItemBaseClickListeners;
    /**
     * Current query, where "" means unfiltered; scroll pagination reuses it so that appended pages
     * continue the same search.
     */
    private String searchStr = "";
    /**
     * Holds the most recent OnSyncUpdater; a new batch overwrites this reference and does not
     * cancel the previous task.
     */
    private AsyncTask syncUpdater = null;
    private LinearLayout noMessagesLayout;
    private TextView noMessagesTitle;
    private TextView noMessagesText;
    /**
     * Matches '#' followed by one or more Unicode letters, and group 1 includes the '#'; for
     * example, "see #news!" yields "#news".
     */
    private Pattern hashtagsPattern = Pattern.compile("(#[\\p{L}]+)");
    /**
     * The latest search load, which cancelSearchTask cancels before a new one starts so that only
     * the newest query reaches the adapter.
     */
    private AsyncTask searchAsyncTask;

    /**
     * When a SEND_UPDATE_CHANNELS broadcast arrives, the row whose jid is in the "jid" extra is
     * removed from the adapter.
     */
    private BroadcastReceiver updateChannelsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String jid = intent.getStringExtra("jid");
            mAdapter.deleteSingleItem(jid);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_sms, container, false);
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreateView() : 1");
        final RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.tab_sms_recycler_view);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The RecyclerView's own size does not depend on its content, so adapter changes do not
        // force a re-layout of the view itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A default click listener is created only while no listener exists yet. The broadcast
        // receiver is registered on every view creation and unregistered in onDestroyView.
        if (mItemBaseClickListeners == null) {
            mItemBaseClickListeners = new BaseClickListeners() {
                @Override
                public void OnClickListener(View v, int index) {
                    if (searchItem != null) {
                        hideKeyPad(searchItem.getActionView());
                    }
                    onItemClickFunctional(index);
                    if (isSearchViewExpanded()) {
                        collapseSearchView();
                    }
                }

                @Override
                public void OnLongClickListener(View v, int index) {
                }
            };
        }
        LordedexMeApplication.getContext()
                .registerReceiver(updateChannelsReceiver,
                        new IntentFilter(
                                "com.zalrebex.lordedex.SEND_UPDATE_CHANNELS"));
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreateView() : 2");
        // The adapter gets the listener at construction, so a listener passed through
        // setItemClickListener must be set before this point to be used.
        mAdapter = new ChatSearchAdapter(this, mItemBaseClickListeners);
        LordedexMeMuteService.getInstance().addMuteListener(muteListener);
        mRecyclerView.setAdapter(mAdapter);

        // Batch sync results for pids are routed to updateChannelByPid; onDestroyView sets this
        // back to null.
        SynchronizationManager.INSTANCE.setChannelUpdater(this::updateChannelByPid);


        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreateView() : 3");
        // The no-messages views are assigned below this call, which is fine because onPostExecute
        // is posted to the main thread and runs only after onCreateView has returned.
        getHistoryListBySearchKey(searchStr, 0, false);
        noMessagesLayout = (LinearLayout) view.findViewById(R.id.no_messages_layout);
        noMessagesTitle = (TextView) view.findViewById(R.id.no_messages_title_text);
        noMessagesText = (TextView) view.findViewById(R.id.no_message_text);
        // Without this, onCreateOptionsMenu would never be called, and the search item would not
        // exist.
        setHasOptionsMenu(true);
        addObservers();
        // pagination is true only after a load has finished, so scrolling triggers at most one
        // page request at a time. With 30 items the next page loads once the last visible position
        // is at least 22; with 12 items it loads only when position 11, the last one, is visible.
        // In both cases the offset is the current item count.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (pagination) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        if (layoutManager.getItemCount() >= 20) {
                            if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 8) {
                                getHistoryListBySearchKey(searchStr, layoutManager.getItemCount(), true);
                                // Cleared right after the request, and set true again only in
                                // onPostExecute of a load whose result list was not null.
                                pagination = false;
                            }
                        } else {
                            if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                                getHistoryListBySearchKey(searchStr, layoutManager.getItemCount(), true);
                                pagination = false;
                            }
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreateView() : 4");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mute check timer is started again on every resume.
        getLordedexMeMuteService().startMuteCheckTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void addObservers() {
        // Each observer is registered with this fragment as owner, so the single
        // removeObserver(this) call in unregisterReceivers removes all four.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.GROUP_CHAT, (data) -> {
            Intent intent = null;
            if (data instanceof Intent) {
                 intent = (Intent) data;
            }
            if (intent == null) return Unit.INSTANCE;
            // When a room avatar changes, the cached image for that room id is evicted so the row
            // reloads the new picture.
            if (intent.getAction().equals("com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM_AVA")) {
                ImageLoader.getImageCache().removeFromCache(String.valueOf(intent.getStringExtra("com.zalrebex.lordedex.GROUP_CHAT_ROOMID")));
            }
            // Sent, received and pinned events refresh the row with notifyChange true, and every
            // other group-chat action refreshes it with false; rows are found by jid.
            switch (intent.getAction()) {
                case "com.zalrebex.lordedex.XMPP_MESSAGES_SEND":
                case "com.zalrebex.lordedex.XMPP_MESSAGES_RECEIVED":
                    updateHistoryListItemByJid(intent.getStringExtra("jid"), true);
                    break;
                case "CHAT_IS_PINNED":
                    updateHistoryListItemByJid(intent.getStringExtra("jid"), true);
                    break;
                default:
                    updateHistoryListItemByJid(intent.getStringExtra("jid"), false);
                    break;
            }
            LordedexMeLog.i(TAG, "!!!!!Receive " + intent.getAction());
            return Unit.INSTANCE;
        });

        // A badge event reloads the conversation for that jid and updates its row with the
        // new-message state.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, (data) -> {
            Intent intent = null;
            if (data instanceof Intent) {
                intent = (Intent) data;
            }
            if (intent == null) return Unit.INSTANCE;

            updateItemAfterNewMsg(intent.getStringExtra("jid"));
            return Unit.INSTANCE;
        });

        // A mute change refreshes the row by conversation id; the default value 0, used when the
        // extra is missing, is ignored by updateHistoryListItemById.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.MUTE_CHANGED, (data) -> {
            Intent intent = null;
            if (data instanceof Intent) {
                intent = (Intent) data;
            }
            if (intent == null) return Unit.INSTANCE;
            Mute.MuteType muteType = (Mute.MuteType) intent.getSerializableExtra("com.zalrebex.lordedex.MUTE_CHANGED_TYPE");
            long convId = intent.getLongExtra("com.zalrebex.lordedex.MUTE_CHANGED_CONVID", 0L);

            updateHistoryListItemById(convId, false);
            return Unit.INSTANCE;
        });

        // Contact names may have changed, so the adapter re-resolves the names it displays.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.UPDATE_IMAGE_CACHE_UI_KEY, (data) -> {
            Intent intent = null;
            if (data instanceof Intent) {
                intent = (Intent) data;
            }
            if (intent == null) return Unit.INSTANCE;
            LordedexMeLog.i(TAG, "contct change recent update");
            if (mAdapter != null) {
                mAdapter.updateContactNames();
            }
                return Unit.INSTANCE;
        });
        // Makes updateChat receive UpdateChatService events.
        UpdateChatService.INSTANCE.addListener(this);
    }

    /**
     * Undoes the registrations made in onCreateView and addObservers. It must run exactly once per
     * onCreateView, because Context.unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    private void unregisterReceivers() {
        LordedexMeApplication.getContext().unregisterReceiver(updateChannelsReceiver);
        NotificationCenter.INSTANCE.removeObserver(this);
        UpdateChatService.INSTANCE.removeListener(this);
    }

    private MenuItem searchItem;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any existing items so the channel search menu does not add to items inflated by
        // other screens.
        if (menu.size() > 0) menu.clear();
        inflater.inflate(R.menu.channel_search_menu, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // When focus is lost while the view is expanded, the search is collapsed; every other
        // focus change, including gaining focus, logs the channel-search analytics event.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && isSearchViewExpanded()) {
                    collapseSearchView();
                } else {
                    AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.SEARCH_ACTION.SEARCH_IN_OWN_CHANNELS);
                }
            }
        });
        SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        LinearLayout searchEditFrame = (LinearLayout) searchView.findViewById(R.id.search_edit_frame);
        // Copies the edit frame's layout params with zero left and right margins onto the text
        // field, so the text lines up with the toolbar.
        if (searchEditFrame != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchEditFrame.getLayoutParams();
            layoutParams.setMargins(0, layoutParams.topMargin, 0, layoutParams.bottomMargin);
            searchText.setLayoutParams(layoutParams);
        }
        searchText.setPadding(0, searchText.getPaddingTop(), 0, searchText.getPaddingBottom());
        searchText.setTextColor(getResources().getColor(R.color.color_white));
        searchText.setHintTextColor(getResources().getColor(R.color.color_white_trans_9));
        searchText.setHint(R.string.search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                searchStr = s;
                getHistoryListBySearchKey(searchStr, 0, false);
                return false;
            }
        });
        // Links the SearchView to the host activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only the first hashtag in the text is used. The length includes the '#', so "#ab" is skipped
     * and "#abc" is searched. The results replace the adapter contents through
     * HttpRequestLoadHashtagsTask.
     */
    private void searchHashtags(String hashtag) {
        Matcher matcher = hashtagsPattern.matcher(hashtag);
        if (matcher.find()) {
            if (matcher.group(1).length() >= 4) {
                String tag = matcher.group(1);
                new HttpRequestLoadHashtagsTask().executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks(), tag);
            }
        }
    }

    /**
     * Opens the tapped row by its ObjectType. Hashtag messages fetch the channel's messages. Other
     * messages open their stored conversation at that message, contacts open a conversation with
     * the contact, and conversation rows open directly; other types only log.
     */
    private void onItemClickFunctional(int index) {
        ObjectType contact = (ObjectType)mAdapter.getItem(index);
        switch (contact.getType()) {
            case PINNGLEME_MESSAGE: {
                LordedexMeLog.d(TAG, "MESSAGES");
                LordedexMeMessage pmm = (LordedexMeMessage) contact;
                if (pmm.isHashtag()) {
                    getMessagingService().getChannelMessages(pmm.getChat(), false, true);
                } else {
                    LordedexMeConversation pmc = getStorageService().getConversationItemByChat(pmm.getChat());
                    if (pmc != null) {
                        // The unread count is zeroed and the conversation marked complete on the
                        // object passed to startConversation, before it opens.
                        if (pmc.getUnreadSmsCount() > 0) {
                            pmc.setUnreadSmsCount(0);
                        }
                        pmc.setComplete(true);
                        startConversation(pmc, pmm.getId(), pmm.getMsgId());
                    }
                }
                break;
            }
            case PINNGLEME_CONTACT: {
                LordedexMeLog.d(TAG, "OTHER_CONTACTS");
                startConversation((LordedexMeContact) contact);
                break;
            }
            case CHAT_CONTACTS: {
                LordedexMeConversation pmc = (LordedexMeConversation) contact;
                if (pmc.getUnreadSmsCount() > 0) {
                    pmc.setUnreadSmsCount(0);
                }
                pmc.setComplete(true);
                startConversation(pmc);
                LordedexMeLog.d(TAG, "CHAT_CONTACTS");
                break;
            }
            default: {
                LordedexMeLog.d(TAG, "default");
                break;
            }
        }
    }

    /**
     * Only conversation rows react; they get a delete confirmation titled with the group name
     * ("Group" if the group is missing), or the contact's name or number found through the E.164
     * form of the display number.
     */
    private void onIthemLongClickFunctional(int index) {
        ObjectType contact = (ObjectType)mAdapter.getItem(index);
        switch (contact.getType()) {
            case CHAT_CONTACTS: {
                final LordedexMeConversation pmc = (LordedexMeConversation) contact;
                String displayName;
                if (pmc.isGroup()) {
                    LordedexMeGroup pmGroup = pmc.getLordedexMeGroup();
                    displayName = pmGroup != null ? pmGroup.getFiledName() : "Group";
                }
                else {
                    LordedexMeContact pmContact = getContactService().getContactByE164Number(LordedexMeEngineUtils.getE164(pmc.getDisplayNumber(), LordedexMeEngineUtils.getZipCode(), false));
                    displayName = (pmContact != null ? (pmContact.getName() != null ? pmContact.getName(): pmContact.getDisplayNumber()) : pmc.getDisplayNumber());
                }
                AlertDialogUtils.getAlertDialog(getActivity())
                        .setTitle(displayName)
                        .setMessage(R.string.delete_conversation)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // After deletion, a badge broadcast with the jid and a
                                // SCREEN_TABSMS_BADGE notification are sent so the badge can
                                // update, and an open search is collapsed.
                                getStorageService().deleteChannelConversation(pmc);
                                Intent intent = new Intent("com.zalrebex.lordedex.ScreenTabSms.badge");
                                intent.putExtra("jid", pmc.getConversationJid());
                                getActivity().sendBroadcast(intent);
                                LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, "com.zalrebex.lordedex.ScreenTabSms.badge", null);
                                if (isSearchViewExpanded()){
                                    collapseSearchView();
                                }
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                break;
            }
            default:
        }
    }

    /**
     * Loads one page of channel search results. With offset 0 the adapter content is replaced;
     * with paginate true the results are appended, anchored on the adapter's last message when the
     * offset is above 0.
     */
    @SuppressLint("StaticFieldLeak")
    public void getHistoryListBySearchKey(final String searchKey, final int offset, final boolean paginate) {
        // Cancelling first stops an older query's result from overwriting this one, since a
        // cancelled AsyncTask runs onCancelled instead of onPostExecute.
        cancelSearchTask();
        searchAsyncTask = new AsyncTask<Void, Void, List<Object>>() {
            @Override
            protected List<Object> doInBackground(Void... params) {
                String lastMsgForPagination = null;
                if (mAdapter != null && offset > 0) {
                    lastMsgForPagination = mAdapter.getLastMessageForPagination();
                }
                return SearchUtils.getChannelSearchList(searchKey, loadOnlyGroupChats, offset, lastMsgForPagination);
            }

            @Override
            protected void onPostExecute(List<Object> searchList) {
                super.onPostExecute(searchList);
                // A null result leaves the adapter alone and keeps pagination false, so scrolling
                // requests no further page until a later load succeeds.
                if (mAdapter != null && searchList != null) {
                    if (paginate) {
                        mAdapter.add(searchList, searchKey);
                    } else {
                        mAdapter.update(searchList, searchKey);
                    }
                    pagination = true;
                    // The empty state is evaluated only for an unfiltered list; during a search
                    // the layout keeps its previous visibility.
                    if (searchKey == null || searchKey.isEmpty()) {
                        // A list holding only a ChatHeaderView counts as empty. For example,
                        // [header] shows the empty layout, while [header, conversation] hides it.
                        if (!(searchList.size() == 0 || (searchList.size() == 1 && searchList.get(0) instanceof ChatHeaderView))) {
                            noMessagesLayout.setVisibility(View.GONE);
                            empty = false;
                        } else {
                            // Mode 1 and mode 2 set message texts, and mode 3 sets the channel
                            // texts and the empty flag; in every mode the layout is then made
                            // visible.
                            if (loadOnlyGroupChats == 2) {
                                noMessagesTitle.setText(R.string.no_group_messages_title);
                                noMessagesText.setText(R.string.no_messages_text);
                            }
                            if (loadOnlyGroupChats == 1) {
                                noMessagesTitle.setText(R.string.no_messages_title);
                                noMessagesText.setText(R.string.no_messages_text);
                            }
                            if (loadOnlyGroupChats == 3) {
                                empty = true;
                                Log.d("ScreenTabChannelfragmet","updateHistoryListBySearchKey");
                                noMessagesTitle.setText(R.string.no_channels_title);
                                noMessagesText.setText(R.string.no_channels_text);
                            }
                            noMessagesLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks());
    }

    /**
     * Handles only jids starting with "pid" and ignores null or other jids. This task runs on
     * AsyncTask's default executor, not the links executor used elsewhere.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateItemAfterNewMsg(final String chatJid) {
        if (chatJid == null) {
            return;
        }
        if (!chatJid.startsWith("pid")) return;
        (new AsyncTask<Void, Void, LordedexMeConversation>() {
            @Override
            protected LordedexMeConversation doInBackground(Void... params) {
                LordedexMeConversation pmc = getStorageService().getConversationItemByChat(chatJid);
                return pmc;

            }

            @Override
            protected void onPostExecute(LordedexMeConversation pmc) {
                if (mAdapter != null) {
                    // The row is updated only when a conversation with a jid exists; otherwise
                    // nothing changes.
                    if (pmc != null && pmc.getConversationJid() != null) {
                        mAdapter.updateChannelItemAfterNewMsg(pmc);
                    } else {
                        return;
                    }
                }
                super.onPostExecute(pmc);
            }
        }).execute();
    }

    /**
     * Refreshes one row by jid and ignores jids that do not start with "pid". notifyChange is not
     * read here.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateHistoryListItemByJid(final String chatJid, final boolean notifyChange) {
        if (chatJid == null) {
            return;
        }
        if (!chatJid.startsWith("pid")) return;
        new AsyncTask<String, Void, List<LordedexMeConversation>>() {
            @Override
            protected List<LordedexMeConversation> doInBackground(String... params) {
                List<LordedexMeConversation> arr = new ArrayList<LordedexMeConversation>();
                LordedexMeConversation pmc = getStorageService().getConversationItemByChat(chatJid);
                // Emoji parsing is applied to the conversation before it is put in the list.
                pmc = ChatUtils.parseEmojiForConv(pmc);
                if (pmc != null) {
                    arr.add(pmc);
                }
                return arr;
            }

            @Override
            protected void onPostExecute(List<LordedexMeConversation> conversations) {
                super.onPostExecute(conversations);
                if (mAdapter != null) {
                    // The list holds at most one conversation, so the loop runs once and the item
                    // is always notified. An empty list means the conversation is gone, so its row
                    // is deleted.
                    if (conversations.size() > 0) {
                        for (int x = 0; x < conversations.size(); x++) {
                            boolean notifyItem = false;
                            if (conversations.size() == 1 || x == conversations.size() - 1) {
                                notifyItem = true;
                            }
                            mAdapter.updateSingleItem(conversations.get(x), notifyItem, notifyItem);
                        }
                    } else {
                        mAdapter.deleteSingleItem(chatJid);
                    }

                    // The empty layout is shown only when the lookup found nothing and the adapter
                    // has no rows left; any other outcome hides it.
                    if (conversations.size() == 0 && mAdapter.getCount() == 0) {
                        if (loadOnlyGroupChats == 2) {
                            noMessagesTitle.setText(R.string.no_group_messages_title);
                            noMessagesText.setText(R.string.no_messages_text);
                        }
                        if (loadOnlyGroupChats == 1) {
                            noMessagesTitle.setText(R.string.no_messages_title);
                            noMessagesText.setText(R.string.no_messages_text);
                        }
                        if (loadOnlyGroupChats == 3) {
                            empty = true;
                            Log.d("ScreenTabChannelfragmet","updateHistoryListItemByJId");
                            noMessagesTitle.setText(R.string.no_channels_title);
                            noMessagesText.setText(R.string.no_channels_text);
                        }
                        noMessagesLayout.setVisibility(View.VISIBLE);
                    } else {
                        empty = false;
                        noMessagesLayout.setVisibility(View.GONE);
                    }
                }
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks() ,chatJid);
    }

    /**
     * Batch refresh for many jids. A null set is ignored, and the work runs in OnSyncUpdater on
     * THREAD_POOL_EXECUTOR, so batches can overlap with each other and with tasks on the links
     * executor.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateHistoryListItemByJids(final Set<String> chatJids, final boolean notifyChange) {
        if (chatJids == null) {
            return;
        }
        LordedexMeLog.d("LOG_SYNCHRONIZATION", "chatJids ->  start" + chatJids.size());
        syncUpdater = new OnSyncUpdater(chatJids);
        syncUpdater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    /**
     * Static access to the adapter of the most recently created view.
     */
    public static ChatSearchAdapter getmAdapter() {
        return mAdapter;
    }

    /**
     * Refreshes one row by conversation id, where 0 means no conversation. Unlike the jid variant,
     * a missing or non-channel conversation does not delete any row.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateHistoryListItemById(final long conversationId, final boolean notifyChange) {
        if (conversationId == 0) {
            return;
        }
        new AsyncTask<Long, Void, List<LordedexMeConversation>>() {
            @Override
            protected List<LordedexMeConversation> doInBackground(Long... params) {
                List<LordedexMeConversation> arr = new ArrayList<LordedexMeConversation>();
                LordedexMeConversation pmc = getStorageService().getConversationItemById(params[0]);
                pmc = ChatUtils.parseEmojiForConv(pmc);
                // Only channel conversations are shown in this list, so other conversation types
                // are dropped.
                if (pmc != null && pmc.isChannel()) {
                    arr.add(pmc);
                }
                return arr;
            }

            @Override
            protected void onPostExecute(List<LordedexMeConversation> conversations) {
                super.onPostExecute(conversations);
                if (mAdapter != null) {
                    if (conversations.size() > 0) {
                        for (int x = 0; x < conversations.size(); x++) {
                            boolean notifyItem = false;
                            if (conversations.size() == 1 || x == conversations.size() - 1) {
                                notifyItem = true;
                            }
                            mAdapter.updateSingleItem(conversations.get(x), notifyItem, notifyItem);
                        }
                    }

                    if (conversations.size() == 0 && mAdapter.getCount() == 0) {
                        if (loadOnlyGroupChats == 2) {
                            noMessagesTitle.setText(R.string.no_group_messages_title);
                            noMessagesText.setText(R.string.no_messages_text);
                        }
                        if (loadOnlyGroupChats == 1) {
                            noMessagesTitle.setText(R.string.no_messages_title);
                            noMessagesText.setText(R.string.no_messages_text);
                        }
                        if (loadOnlyGroupChats == 3) {
                            empty = true;
                            Log.d("ScreenTabChannelfragmet","updateHistoryListItemById");
                            noMessagesTitle.setText(R.string.no_channels_title);
                            noMessagesText.setText(R.string.no_channels_text);
                        }
                        noMessagesLayout.setVisibility(View.VISIBLE);
                    } else {
                        empty = false;
                        noMessagesLayout.setVisibility(View.GONE);
                    }
                }
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks() ,conversationId);
    }

    /**
     * Both mute and unmute refresh the affected conversation's row by its jid, so the mute
     * indicator follows the change.
     */
    LordedexMeMuteService.MuteListener muteListener = new LordedexMeMuteService.MuteListener() {
        @Override
        public void onMute(LordedexMeConversation tab, Mute mute) {
            updateHistoryListItemByJid(tab.getConversationJid(), false);
        }

        @Override
        public void onUnMute(LordedexMeConversation tab, Mute mute) {
            updateHistoryListItemByJid(tab.getConversationJid(), false);
        }
    };

    public boolean isSearchViewExpanded() {
        return searchItem != null && MenuItemCompat.isActionViewExpanded(searchItem);
    }

    /**
     * Collapses the search action view and resets its show-as-action flags, so the icon returns to
     * the toolbar; the result is false only when the menu has not been created yet.
     */
    public boolean collapseSearchView() {
        if (searchItem != null) {
            MenuItemCompat.collapseActionView(searchItem);
            MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            return true;
        }
        return false;
    }


    /**
     * cancel(false) lets a running doInBackground finish, but its result is then dropped because
     * onPostExecute is skipped.
     */
    private void cancelSearchTask() {
        if (searchAsyncTask != null && !searchAsyncTask.isCancelled()) {
            searchAsyncTask.cancel(false);
        }
    }

    /**
     * Takes effect only when called before onCreateView, since the adapter receives the listener
     * at construction.
     */
    public void setItemClickListener(BaseClickListeners clickListener){
        this.mItemBaseClickListeners = clickListener;
    }

    public ChatSearchAdapter getListAdapter() {
        return mAdapter;
    }

    private boolean fromTabScreen = true;

    /**
     * Returns this so the call can be chained when the fragment is created.
     */
    public ScreenTabChannels setFromTabScreen(boolean fromTabScreen) {
        this.fromTabScreen = fromTabScreen;
        return this;
    }

    /**
     * The mute listener and channel updater are detached first, so no new refresh is started for a
     * view that is being torn down.
     */
    @Override
    public void onDestroyView() {
        LordedexMeMuteService.getInstance().removeMuteListener(muteListener);
        SynchronizationManager.INSTANCE.setChannelUpdater(null);
        super.onDestroyView();
        unregisterReceivers();
    }

    /**
     * Guards scroll pagination, as explained at the scroll listener.
     */
    private boolean pagination = true;
    /**
     * Selects the empty-state texts: 1 for messages, 2 for group messages and 3 for channels, the
     * only mode that also sets the empty flag.
     */
    private int loadOnlyGroupChats = 3;

    /**
     * Ignores null jids and jids containing "gid" or "sid". A jid containing "pid" goes through
     * the batch path as a one-element set. FORCE_UPDATE defaults to true but does not change the
     * path taken.
     */
    @Override
    public void updateChat(@NotNull Intent intent) {
        boolean forceUpdate = intent.getBooleanExtra("FORCE_UPDATE", true);
        String chat = intent.getStringExtra("jid");
        if(chat == null) {
            return;
        } else if (chat.contains("gid") || chat.contains("sid")) {
            return;
        }
        if (chat.contains("pid")) updateChannelByPid(Collections.singleton(chat));
    }

    @Override
    public void updateChannelByPid(@NotNull Set<String> pids) {
        updateHistoryListItemByJids(new HashSet<String>(pids), false);
    }

    /**
     * Loads every conversation for a set of jids in the background and applies them in one batch
     * on the main thread.
     */
    class OnSyncUpdater extends AsyncTask<Object, Void, List<LordedexMeConversation>> {
        Set<String> chatJids;
        /**
         * Taken at construction and used to log the elapsed seconds when the batch finishes.
         */
        long start = System.currentTimeMillis();

        public OnSyncUpdater(Set<String> chatJids) {
            super();
            this.chatJids = chatJids;
        }

        /**
         * Jids with no stored conversation are skipped. The adapter items are replaced and the list
         * is redrawn only in onPostExecute.
         */
        @Override
        protected List<LordedexMeConversation> doInBackground(Object... params) {
            List<LordedexMeConversation> arr = new ArrayList<LordedexMeConversation>();
            LordedexMeLog.d("LOG_SYNCHRONIZATION", "chatJids ->  doInBackGround" + chatJids.size());
            for (String chat : chatJids) {
                LordedexMeConversation pmc = getStorageService().getConversationItemByChat(chat);
                pmc = ChatUtils.parseEmojiForConv(pmc);
                if (pmc != null) {
                    arr.add(pmc);
                }
            }
            return arr;
        }

        @Override
        protected void onPostExecute(List<LordedexMeConversation> conversations) {
            super.onPostExecute(conversations);
            if (mAdapter != null) {
                // Replacing the items and then calling notifyDataSetChanged redraws the whole list
                // once, instead of once per item.
                mAdapter.updateItems(conversations);
                mAdapter.notifyDataSetChanged();
                if (conversations.size() == 0 && mAdapter.getCount() == 0) {
                    if (loadOnlyGroupChats == 2) {
                        noMessagesTitle.setText(R.string.no_group_messages_title);
                        noMessagesText.setText(R.string.no_messages_text);
                    }
                    if (loadOnlyGroupChats == 1) {
                        noMessagesTitle.setText(R.string.no_messages_title);
                        noMessagesText.setText(R.string.no_messages_text);
                    }
                    if (loadOnlyGroupChats == 3) {
                        empty = true;
                        Log.d("ScreenTabChannelfragmet","updateHistoryListItemByJId");
                        noMessagesTitle.setText(R.string.no_channels_title);
                        noMessagesText.setText(R.string.no_channels_text);
                    }
                    noMessagesLayout.setVisibility(View.VISIBLE);
                } else {
                    empty = false;
                    noMessagesLayout.setVisibility(View.GONE);
                }
            }
            // Removes the processed jids from the shared set, even when the adapter was null.
            jids.removeAll(chatJids);
            LordedexMeLog.d("LOG_SYNCHRONIZATION", "chatJids ->  finish " + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - start) + chatJids.size());
        }
    }

    @SuppressLint("StaticFieldLeak")
    class HttpRequestLoadHashtagsTask extends AsyncTask<String, Integer, ServiceResult<List<HashtagBean>>> {

        public HttpRequestLoadHashtagsTask() {
            super();
        }

        @Override
        protected ServiceResult<List<HashtagBean>> doInBackground(String... params) {
            ServiceResult<List<HashtagBean>> searchResults = null;
            try {
                // An IOException is logged and null is returned, so onPostExecute leaves the list
                // unchanged.
                searchResults = LordedexMeHTTPServices.getInstance().getHashtagsList(params[0], false);
            } catch (IOException e) {
                LordedexMeLog.e("searchHashtags", "searchHashtags", e);
            }
            return searchResults;
        }

        @Override
        protected void onPostExecute(ServiceResult<List<HashtagBean>> result) {
            // A null result, null body or empty body keeps the current list.
            if (result != null && result.getBody() != null && result.getBody().size() > 0) {
                List<Object> messages = new ArrayList<>();
                for (HashtagBean hb : result.getBody()) {
                    // Each result becomes a public-channel LordedexMeMessage flagged as a hashtag,
                    // so tapping it takes the hashtag branch of onItemClickFunctional.
                    LordedexMeMessage pn = new LordedexMeMessage();
                    pn.setMsg(hb.getMsg());
                    pn.setTime(hb.getMsgTime());
                    pn.setMsgId(hb.getMsgId());
                    pn.setChat(hb.getRoomName());
                    pn.setType(LordedexMeMessage.MessageBaseType.PUBLIC_CHANEL);
                    pn.setChatName(hb.getRoomSubject());
                    pn.setHashtag(true);
                    messages.add(pn);
                }
                if (!messages.isEmpty()) {
                    noMessagesLayout.setVisibility(View.GONE);
                    empty = false;
                }
                // The empty search key makes this a full replacement of the adapter's contents.
                mAdapter.update(messages, "");
            }
        }
    }
}
