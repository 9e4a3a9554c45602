/*
 * Shows the channel conversation list in a RecyclerView and keeps it current while the screen's
 * view exists. Full and paged loads go through getHistoryListBySearchKey, which runs
 * SearchUtils.getChannelSearchList off the main thread and then either replaces or extends the
 * shared static adapter. Single rows are refreshed or removed by jid through background lookups in
 * the storage service. Broadcast receivers, NotificationCenter observers, the mute listener and
 * UpdateChatService feed those refresh paths, and the search menu reruns the load from offset 0 on
 * each query change. Listeners added in onCreateView and addObservers are removed again in
 * onDestroyView.
 */
package com.zalrebex.lordedex.screens.channel.chat;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

/**
 * Implements UpdateChatListener through updateChat and ChannelUpdater through updateChannelByPid;
 * onCreateView also hands updateChannelByPid to SynchronizationManager as a method reference.
 */
public class ScreenTabChannels extends BaseScreen implements UpdateChatListener, ChannelUpdater {
    private static final String TAG = ScreenTabChannels.class.getCanonicalName();
    /**
     * Static, so every instance shares it and each onCreateView replaces it; getmAdapter and
     * getListAdapter both return the most recently created one. Background tasks read it when they
     * complete, so a result lands in whichever adapter is current at that moment, not the one
     * present when the task started.
     */
    private static ChatSearchAdapter mAdapter;
    public static ChatSearchAdapter getmAdapter() {
        return mAdapter;
    }

    /**
     * Raw set from which OnSyncUpdater removes the jids it has processed once its reload is
     * applied.
     */
    Set jids = new HashSet();



    /**
     * Set true only when the channel empty state (loadOnlyGroupChats == 3) is shown, and false
     * whenever rows become visible.
     */
    private boolean empty;
    private LinearLayout noMessagesLayout;
    private TextView noMessagesTitle;
    private TextView noMessagesText;

    private MenuItem searchItem;
    /**
     * Current query; scroll-triggered pages and full reloads from receivers reuse it, so a new
     * page continues the same search. A null or empty key is also what enables the empty-state
     * check in getHistoryListBySearchKey.
     */
    private String searchStr = "";
    /**
     * The single in-flight list load; cancelSearchTask cancels it before a new one replaces it, so
     * an older result cannot overwrite the list of a newer query.
     */
    private AsyncTask<Void, Void, List<Object>> searchAsyncTask;
    /**
     * Captures a '#' followed by one or more Unicode letters, e.g. '#news' in 'latest #news!'; a
     * digit or '_' ends the match.
     */
    private Pattern hashtagsPattern = Pattern.compile("(#[\\p{L}]+)");

    private AsyncTask syncUpdater = null;

    /**
     * Builds the list and wires its listeners. The adapter must exist before
     * getHistoryListBySearchKey runs, because both the load's result handler and the scroll
     * listener go through mAdapter. The empty-state views are looked up after the first load
     * starts; this works because that load's onPostExecute runs later on the main thread, after
     * this method has returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.screen_sms, container, false);
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreateView() : " + 1);
        final RecyclerView mRecyclerView = (RecyclerView) v.findViewById(R.id.tab_sms_recycler_view);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Lets RecyclerView skip re-measuring itself when rows change, since the list's bounds
        // come from the layout rather than from its contents.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The listener is created only when none was injected through setItemClickListener. The
        // channels receiver is registered after this block, once for every view created.
        if (mItemBaseClickListeners == null) {
            mItemBaseClickListeners = new BaseClickListeners() {
                @Override
                public void OnClickListener(View view, int position) {
                    // searchItem exists only after onCreateOptionsMenu, so a click before the menu
                    // is built skips hiding the keyboard.
                    if (searchItem != null) {
                        hideKeyPad(searchItem.getActionView());
                    }
                    onItemClickFunctional(position);
                    // Clicking a search result opens it first and then folds the search field
                    // back.
                    if (isSearchViewExpanded()) {
                        collapseSearchView();
                    }
                }

                @Override
                public void OnLongClickListener(View view, int position) {
                }
            };
        }
        // Registered on the application context, so it stays registered beyond the fragment's view
        // until unregisterReceivers runs from onDestroyView.
        LordedexMeApplication.getContext().registerReceiver(updateChannelsReceiver, new IntentFilter("com.zalrebex.lordedex.SEND_UPDATE_CHANNELS"));
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreateView() : " + 2);
        // Replaces the static adapter, so an earlier instance's adapter is no longer returned by
        // getmAdapter.
        mAdapter = new ChatSearchAdapter(this, mItemBaseClickListeners);
        // Mute changes from the mute service refresh the affected row through muteListener;
        // removed again in onDestroyView.
        LordedexMeMuteService.getInstance().addMuteListener(muteListener);
        mRecyclerView.setAdapter(mAdapter);
        // Sync results reach this screen through updateChannelByPid; onDestroyView resets this
        // callback to null.
        SynchronizationManager.INSTANCE.setChannelUpdater(this::updateChannelByPid);
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreateView() : " + 3);
        // First page: offset 0 with paginat false, so the adapter's content is replaced rather
        // than extended.
        getHistoryListBySearchKey(searchStr, 0, false);
        noMessagesLayout = v.findViewById(R.id.no_messages_layout);
        noMessagesTitle = v.findViewById(R.id.no_messages_title_text);
        noMessagesText = v.findViewById(R.id.no_message_text);
        // Needed for onCreateOptionsMenu to be called, which is where the search item is built.
        setHasOptionsMenu(true);
        addObservers();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Load the next page once the list is scrolled close to its end
                if (pagination) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        // Lists of 20 or more rows prefetch early: with 30 rows, reaching index 22
                        // (30 - 8) requests the next page at offset 30.
                        if (layoutManager.getItemCount() >= 20) {
                            if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 8) {
                                getHistoryListBySearchKey(searchStr, layoutManager.getItemCount(), true);
                                // Blocks further triggers until the page's onPostExecute sets
                                // pagination back to true, so fast scrolling does not request the
                                // same offset again.
                                pagination = false;
                            }
                        } else {
                            // Short lists load more only once the very last row is visible, e.g.
                            // index 11 of 12 rows.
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
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreateView() : " + 4);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the mute service's check timer on every resume; onPause in this class does not
        // stop it.
        getLordedexMeMuteService().startMuteCheckTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Registers the conversation receiver, three NotificationCenter observers keyed by this
     * fragment, and the UpdateChatService listener. Each part is undone in onDestroyView, the
     * receiver directly and the rest through unregisterReceivers.
     */
    private void addObservers() {
        updateConversationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For an avatar change the cached image keyed by the room id is dropped first; the
                // switch below still routes the same intent on to a row refresh by jid.
                if (intent.getAction().equals("com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM_AVA")) {
                    ImageLoader.getImageCache().removeFromCache(String.valueOf(intent.getStringExtra("com.zalrebex.lordedex.GROUP_CHAT_ROOMID")));
                }
                switch (intent.getAction()) {
                    case "com.zalrebex.lordedex.XMPP_MESSAGES_RECEIVED":
                    case "com.zalrebex.lordedex.XMPP_MESSAGES_SEND":
                    case "CHAT_IS_PINNED":
                    case "com.zalrebex.lordedex.ScreenTabSms.badge":
                        // When the "jid" extra is absent, the whole list reloads from offset 0;
                        // otherwise only that row is refreshed.
                        if (!intent.hasExtra("jid")) {
                            getHistoryListBySearchKey(searchStr, 0, false);
                        } else {
                            String recentJid = intent.getStringExtra("jid");
                            updateHistoryListItemByJid(recentJid, true);
                        }
                        break;
                    // Unread, group-updated and avatar actions refresh only the jid's row; a
                    // missing jid makes updateHistoryListItemByJid return at once.
                    default:
                        String recentJid = intent.getStringExtra("jid");
                        updateHistoryListItemByJid(recentJid, false);
                        break;
                }
                LordedexMeLog.i(TAG, "!!!!!Receive " + intent.getAction());
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalrebex.lordedex.XMPP_NOTIFICATION_UNREAD_MSG");
        filter.addAction("com.zalrebex.lordedex.XMPP_MESSAGES_RECEIVED");
        filter.addAction("com.zalrebex.lordedex.XMPP_MESSAGES_SEND");
        filter.addAction("com.zalrebex.lordedex.ScreenTabSms.badge");
        filter.addAction("com.zalrebex.lordedex.GROUP_CHAT_UPDATED");
        filter.addAction("com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM_AVA");
        filter.addAction("CHAT_IS_PINNED");

        // Registered on the application context, so its lifetime is tied to the explicit
        // unregister in onDestroyView rather than to the activity.
        LordedexMeApplication.getContext().registerReceiver(updateConversationReceiver, filter);

        // The callback is a Kotlin function, hence the Unit.INSTANCE returns; any payload that is
        // not an Intent is ignored.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.GROUP_CHAT, observerData -> {
            Intent data = null;
            if (observerData instanceof Intent) {
                data = (Intent) observerData;
            }
            if (data == null) {
                return Unit.INSTANCE;
            }
            String action = data.getAction();
            action.equals("com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM_AVA");
            // Only CHAT_UPDATE has an effect here, reloading contact names in the adapter; the
            // message and pin actions fall through with no work.
            switch (action) {
                case "com.zalrebex.lordedex.XMPP_MESSAGES_RECEIVED":
                case "com.zalrebex.lordedex.XMPP_MESSAGES_SEND":
                case "CHAT_IS_PINNED":
                    break;
                case "CHAT_UPDATE":
                    mAdapter.updateContactNames();
                    break;
            }
            LordedexMeLog.i(TAG, "!!!!!Receive " + data.getAction());
            return Unit.INSTANCE;
        });

        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.MUTE_CHANGED, observerData -> {
            Intent data = null;
            if (observerData instanceof Intent) {
                data = (Intent) observerData;
            }
            if (data == null) {
                return Unit.INSTANCE;
            }
            // Only a change to NOT_MUTED triggers the adapter's single-row update for the
            // conversation jid; other mute types do nothing in this observer.
            Mute.MuteType type = (Mute.MuteType) data.getSerializableExtra("com.zalrebex.lordedex.MUTE_CHANGED_TYPE");
            String jid = data.getStringExtra("MUTE_CHANGED_CONVJID");
            if (type.equals(Mute.MuteType.NOT_MUTED)) {
                mAdapter.updateSingleItemByJibAsycTask(jid);
            }
            return Unit.INSTANCE;
        });

        // Contact or image-cache changes refresh displayed names; unlike the GROUP_CHAT observer,
        // this one checks mAdapter for null first.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.UPDATE_IMAGE_CACHE_UI_KEY, observerData -> {
            Intent data = null;
            if (observerData instanceof Intent) {
                data = (Intent) observerData;
            }
            if (data == null) {
                return Unit.INSTANCE;
            }
            LordedexMeLog.i(TAG, "contct change recent update");
            if (mAdapter != null) {
                mAdapter.updateContactNames();
            }
            return Unit.INSTANCE;
        });

        // Routes chat updates to updateChat; removed in unregisterReceivers.
        UpdateChatService.INSTANCE.addListener(this);
    }

    private BroadcastReceiver updateConversationReceiver;
    /**
     * Undoes the channels receiver, every NotificationCenter observer registered with this
     * fragment as key, and the UpdateChatService listener. Android throws IllegalArgumentException
     * when unregistering a receiver that is not registered, so this must run exactly once per
     * registration.
     */
    private void unregisterReceivers() {
        LordedexMeApplication.getContext().unregisterReceiver(updateChannelsReceiver);
        NotificationCenter.INSTANCE.removeObserver(this);
        UpdateChatService.INSTANCE.removeListener(this);
    }

    /**
     * Each SEND_UPDATE_CHANNELS broadcast removes the row whose jid the intent carries; nothing is
     * reloaded from storage.
     */
    private BroadcastReceiver updateChannelsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String convJid = intent.getStringExtra("jid");
            mAdapter.deleteSingleItem(convJid);

        }
    };

    /**
     * Clearing first keeps the search item from appearing twice when the menu is rebuilt. The
     * SearchView's query listener drives searching: each text change stores the query and reloads
     * from offset 0, which cancels the previous load.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu.size() > 0) {
            menu.clear();
        }
        inflater.inflate(R.menu.channel_search_menu, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus while expanded collapses the search; every other focus change,
                // including gaining focus, logs the own-channels search analytics event.
                if (!hasFocus && isSearchViewExpanded()) {
                    collapseSearchView();
                } else {
                    AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.SEARCH_ACTION.SEARCH_IN_OWN_CHANNELS);
                }
            }
        });
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        LinearLayout search_edit_frame = searchView.findViewById(R.id.search_edit_frame);
        // The edit frame's left and right margins are zeroed and the same params object is applied
        // to the text field, whose side padding is then zeroed as well.
        if (search_edit_frame != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) search_edit_frame.getLayoutParams();
            params.setMargins(0, params.topMargin, 0, params.bottomMargin);
            searchAutoComplete.setLayoutParams(params);
        }
        searchAutoComplete.setPadding(0, searchAutoComplete.getPaddingTop(), 0, searchAutoComplete.getPaddingBottom());
        searchAutoComplete.setTextColor(getResources().getColor(R.color.color_white));
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.color_white_trans_9));
        searchAutoComplete.setHint(R.string.search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String queryText) {
                // Every keystroke restarts the load at offset 0 with paginat false, so the adapter
                // is replaced by the new results rather than appended to.
                searchStr = queryText;
                getHistoryListBySearchKey(searchStr, 0, false);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView run its default submit handling.
                return false;
            }
        });
        // Binds the view to the activity's searchable configuration obtained from SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Turns hashtag search hits into LordedexMeMessage rows flagged as hashtags. An IOException
     * returns null and an empty body changes nothing, so the current list stays as it is.
     */
    class HttpRequestLoadHashtagsTask extends
            AsyncTask<String, Integer, ServiceResult<List<HashtagBean>>> {
        public HttpRequestLoadHashtagsTask() {
        }

        @Override
        protected ServiceResult<List<HashtagBean>> doInBackground(
                String... params) {
            try {
                // params[0] is the hashtag including its '#', as passed in by searchHashtags.
                return LordedexMeHTTPServices.getInstance().getHashtagsList(params[0], false);
            } catch (IOException e) {
                LordedexMeLog.e("searchHashtags", "searchHashtags", e);

            }
            return null;
        }

        @Override
        protected void onPostExecute(ServiceResult<List<HashtagBean>> rates) {
            if (rates != null && rates.getBody() != null && rates.getBody().size() > 0) {
                List<Object> conversations = new ArrayList<>();
                // Each hit becomes a public-channel LordedexMeMessage flagged as a hashtag;
                // onItemClickFunctional later uses that flag to load the channel's messages
                // instead of opening a conversation.
                for (HashtagBean hashtagBean : rates.getBody()) {
                    LordedexMeMessage msg = new LordedexMeMessage();
                    msg.setMsg(hashtagBean.getMsg());
                    msg.setTime(hashtagBean.getMsgTime());
                    msg.setMsgId(hashtagBean.getMsgId());
                    msg.setChat(hashtagBean.getRoomName());
                    msg.setType(LordedexMeMessage.MessageBaseType.PUBLIC_CHANEL);
                    msg.setChatName(hashtagBean.getRoomSubject());
                    msg.setHashtag(true);
                    conversations.add(msg);
                }

                if (!conversations.isEmpty()) {
                    noMessagesLayout.setVisibility(View.GONE);
                    empty = false;
                }
                // Replaces the adapter's content with the hashtag rows, using an empty search key.
                mAdapter.update(conversations, "");
            }
        }
    }

    /**
     * Only the first hashtag in the query is used, and it must be at least four characters
     * including '#': '#abc' is sent, '#ab' is not.
     */
    private void searchHashtags(String queryText) {
        Matcher matcher = hashtagsPattern.matcher(queryText);
        if (matcher.find() && matcher.group(1).length() >= 4) {
            String hash = matcher.group(1);
            new ScreenTabChannels.HttpRequestLoadHashtagsTask().executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks(), hash);
        }
    }

    /**
     * Dispatches on the clicked item's ObjectType. Conversations open directly, messages first
     * resolve their conversation from storage, and contacts open a conversation with that contact;
     * a null item at the position is only logged.
     */
    private void onItemClickFunctional(int position) {
        ObjectType object = (ObjectType) mAdapter.getItem(position);
        if (object != null) {
            switch (object.getType()) {
                case CHAT_CONTACTS:
                    LordedexMeConversation conv = (LordedexMeConversation) object;
                    // Clears the unread count on the in-memory conversation only; the message
                    // branch below also writes zero to storage.
                    if (conv.getUnreadSmsCount() > 0) {
                        conv.setUnreadSmsCount(0);
                    }
                    conv.setComplete(true);
                    startConversation(conv);
                    LordedexMeLog.d(TAG, "CHAT_CONTACTS");
                    break;
                case PINNGLEME_MESSAGE:
                    LordedexMeLog.d(TAG, "MESSAGES");
                    LordedexMeMessage message = (LordedexMeMessage) object;
                    // Hashtag rows request the channel's messages from the messaging service and
                    // return without opening a conversation.
                    if (message.isHashtag()) {
                        getMessagingService().getChannelMessages(message.getChat(), false, true);
                        return;
                    }
                    // A null result, meaning storage has no conversation for this chat, makes the
                    // click do nothing.
                    conv = getStorageService().getConversationItemByChat(message.getChat());
                    if (conv != null) {
                        if (conv.getUnreadSmsCount() > 0) {
                            conv.setUnreadSmsCount(0);
                            // Persists the reset, so readers of stored conversations also see zero
                            // unread.
                            getStorageService().updateConvUnreads(conv.getConversationJid(), 0);
                        }
                        conv.setComplete(true);
                        // Passes both the message's row id and its message id along with the
                        // conversation.
                        startConversation(conv, message.getId(), message.getMsgId());
                    }
                    break;
                case PINNGLEME_CONTACT:
                    LordedexMeLog.d(TAG, "OTHER_CONTACTS");
                    startConversation((LordedexMeContact) object);
                    break;
                default:
                    LordedexMeLog.d(TAG, "default");
                    break;
            }
        } else {
            LordedexMeLog.d(TAG, "(onItemClickFunctional) mAdapter.getItem(position) == null");
        }
    }

    /**
     * Offers deletion of a conversation row under a title resolved in order: the group's name for
     * groups, 'Group' when the group object is missing, otherwise the matching contact's name,
     * then that contact's number, and the conversation's own display number when no contact
     * matches.
     */
    private void onIthemLongClickFunctional(int position) {
        ObjectType object = (ObjectType) mAdapter.getItem(position);
        if (object != null) {
            switch (object.getType()) {
                case CHAT_CONTACTS:
                    LordedexMeConversation conversation = (LordedexMeConversation) object;
                    String dName = "";
                    if (conversation.isGroup()) {
                        LordedexMeGroup group = conversation.getLordedexMeGroup();
                        if (group != null)
                            dName = group.getFiledName();
                        else
                            dName = "Group";
                    } else {
                        // The display number is normalised to E.164 with the device's zip code
                        // before the contact lookup.
                        LordedexMeContact lordedexMeContact = getContactService().getContactByE164Number(LordedexMeEngineUtils.getE164(((LordedexMeConversation) object).getDisplayNumber(), LordedexMeEngineUtils.getZipCode(), false));
                        if (lordedexMeContact != null) {
                            if (lordedexMeContact.getName() != null) {
                                dName = lordedexMeContact.getName();
                            } else {
                                dName = lordedexMeContact.getDisplayNumber();
                            }
                        } else {
                            dName = ((LordedexMeConversation) object).getDisplayNumber();
                        }
                    }
                    // Copied into a final local so the dialog's anonymous listener can capture it.
                    String finalDName = dName;
                    AlertDialogUtils.getAlertDialog(getActivity())
                            .setTitle(finalDName)
                            .setMessage(R.string.delete_conversation)
                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The badge broadcast carries the jid, so this screen's own
                                    // receiver refreshes that row through
                                    // updateHistoryListItemByJid, which removes it once storage no
                                    // longer returns the conversation; the NotificationCenter call
                                    // tells badge observers as well.
                                    getStorageService().deleteChannelConversation(conversation);
                                    Intent intent = new Intent("com.zalrebex.lordedex.ScreenTabSms.badge");
                                    intent.putExtra("jid", conversation.getConversationJid());
                                    getActivity().sendBroadcast(intent);
                                    LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, "com.zalrebex.lordedex.ScreenTabSms.badge", null);

                                    if (isSearchViewExpanded()) {
                                        collapseSearchView();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, null).show();
                    break;
                default:
                    break;
            }
        } else {
            LordedexMeLog.d(TAG, "(onIthemLongClickFunctional) mAdapter.getItem(position) == null");
        }
    }


    /**
     * Loads one page of channel search results and either replaces (paginat false) or appends to
     * (paginat true) the adapter. offSet is the number of rows already shown; for offSet > 0 the
     * adapter's last message is passed as a pagination cursor, e.g. offSet 30 sends it with offset
     * 30, while offset 0 passes null. Any earlier load is cancelled first.
     */
    public void getHistoryListBySearchKey(String searchKey, int offSet, boolean paginat) {
        cancelSearchTask();
        searchAsyncTask = new AsyncTask<Void, Void, List<Object>>() {
            @Override
            protected List<Object> doInBackground(Void... params) {
                String lastMessageForPagination = (mAdapter != null && offSet > 0) ? mAdapter.getLastMessageForPagination() : null;
                List<Object> list = SearchUtils.getChannelSearchList(searchKey, loadOnlyGroupChats, offSet, lastMessageForPagination);
                return list;
            }

            @Override
            protected void onPostExecute(List<Object> list) {
                super.onPostExecute(list);
                // A null list leaves the adapter, the pagination flag and the empty state
                // unchanged.
                if (mAdapter != null && list != null) {
                    if (paginat) {
                        mAdapter.add(list, searchKey);
                    } else {
                        mAdapter.update(list, searchKey);
                    }
                    // Re-enables scroll loading once any non-null page has been applied.
                    pagination = true;
                    // The empty state is judged only for the unfiltered list; during a search it
                    // keeps whatever state it had.
                    if (searchKey == null || searchKey.isEmpty()) {
                        // Because && binds tighter than ||, this reads as size 0, or a single item
                        // that is a ChatHeaderView; a lone header counts as empty.
                        if (list.size() == 0 || list.size() == 1 && list.get(0) instanceof ChatHeaderView) {
                            // Texts follow loadOnlyGroupChats: 2 and 1 choose the group and
                            // general message texts, and 3, this class's default, chooses the
                            // channel texts and is the only value that sets empty.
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
                                Log.d("ScreenTabChannelfragmet", "updateHistoryListBySearchKey");
                                noMessagesTitle.setText(R.string.no_channels_title);
                                noMessagesText.setText(R.string.no_channels_text);
                            }
                            noMessagesLayout.setVisibility(View.VISIBLE);
                        } else {
                            noMessagesLayout.setVisibility(View.GONE);
                            empty = false;
                        }
                    }

                    // An empty page turns pagination off again, so scrolling stops requesting
                    // pages until a later load applies a non-empty list.
                    if (list.size() == 0) {
                        pagination = false;
                    }
                }
            }
        };
        searchAsyncTask.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }

    /**
     * Refreshes the adapter's row for a 'pid' chat after a new message. Unlike the other
     * refreshers it runs on AsyncTask's default serial executor and leaves the empty state alone;
     * a missing conversation or conversation jid is ignored.
     */
    @Deprecated
    public void updateItemAfterNewMsg(String chatJid) {
        if (chatJid == null) {
            return;
        }
        if (!chatJid.startsWith("pid")) {
            return;
        }
        new AsyncTask<Void, Void, LordedexMeConversation>() {
            @Override
            protected LordedexMeConversation doInBackground(Void... params) {
                return getStorageService().getConversationItemByChat(chatJid);
            }

            @Override
            protected void onPostExecute(LordedexMeConversation conversation) {
                if (mAdapter != null) {
                    if (conversation == null || conversation.getConversationJid() == null) return;
                    mAdapter.updateChannelItemAfterNewMsg(conversation);

                }
                super.onPostExecute(conversation);
            }
        }.execute();
    }

    /**
     * Refreshes one channel row; only jids starting with 'pid' are handled. The conversation is
     * read from storage and emoji-parsed in the background; if found its row is updated, otherwise
     * the row is removed, so a conversation storage no longer returns disappears from the list.
     */
    public void updateHistoryListItemByJid(String jid, boolean isLast) {
        if (jid == null) {
            return;
        }
        if (!jid.startsWith("pid")) {
            return;
        }
        new AsyncTask<String, Void, List<LordedexMeConversation>>() {
            @Override
            protected List<LordedexMeConversation> doInBackground(String... params) {
                List<LordedexMeConversation> updatingItems = new ArrayList<>();
                LordedexMeConversation conversation = ChatUtils.parseEmojiForConv(getStorageService().getConversationItemByChat(jid));
                if (conversation != null) {
                    updatingItems.add(conversation);
                }
                return updatingItems;
            }

            @Override
            protected void onPostExecute(List<LordedexMeConversation> conversations) {
                super.onPostExecute(conversations);
                if (mAdapter != null) {
                    if (conversations.size() > 0) {
                        for (int i = 0; i < conversations.size(); i++) {
                            boolean last = false;
                            // The list holds at most one conversation, so its single item is
                            // always marked last.
                            if (conversations.size() == 1 || i == conversations.size() - 1) {
                                last = true;
                            }
                            mAdapter.updateSingleItem(conversations.get(i), last, true);
                        }
                    } else
                        mAdapter.deleteSingleItem(jid);
                    // The empty state is shown only when the lookup found nothing and the adapter
                    // has no rows left after the removal above.
                    if ((conversations.size() == 0) && (mAdapter.getCount() == 0)) {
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
                            Log.d("ScreenTabChannelfragmet", "updateHistoryListItemByJId");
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
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker(), jid);
    }

    public void updateHistoryListItemByJids(Set<String> chatJids, boolean isLast) {
        if (chatJids == null) {
            return;
        }
        LordedexMeLog.d("LOG_SYNCHRONIZATION", "chatJids ->  start" + chatJids.size());
    }


    /**
     * Same refresh keyed by database id; id 0 is ignored and only conversations that are channels
     * are kept. Unlike the jid variant, an empty result removes no row.
     */
    public void updateHistoryListItemById(long id, boolean isLast) {
        if (id == 0) {
            return;
        }
        new AsyncTask<Long, Void, List<LordedexMeConversation>>() {
            @Override
            protected List<LordedexMeConversation> doInBackground(Long... params) {
                List<LordedexMeConversation> updatingItems = new ArrayList<>();
                LordedexMeConversation conversation = ChatUtils.parseEmojiForConv(getStorageService().getConversationItemById((long) params[0]));
                if (conversation != null) {
                    if (conversation.isChannel()) updatingItems.add(conversation);
                }
                return updatingItems;
            }

            @Override
            protected void onPostExecute(List<LordedexMeConversation> conversations) {
                super.onPostExecute(conversations);
                if (mAdapter != null) {
                    if (conversations.size() > 0) {
                        for (int i = 0; i < conversations.size(); i++) {
                            boolean last = false;
                            if (conversations.size() == 1 || i == conversations.size() - 1) {
                                last = true;
                            }
                            mAdapter.updateSingleItem(conversations.get(i), last, true);
                        }
                    }
                    // With nothing found and no rows, the empty state is shown; any other case
                    // hides it and clears empty.
                    if ((conversations.size() == 0) && (mAdapter.getCount() == 0)) {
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
                            Log.d("ScreenTabChannelfragmet", "updateHistoryListItemById");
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
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker(), id);
    }

    /**
     * False before the menu exists, since searchItem is set only in onCreateOptionsMenu.
     */
    public boolean isSearchViewExpanded() {
        return searchItem != null && MenuItemCompat.isActionViewExpanded(searchItem);
    }

    /**
     * Collapses the search action view and reapplies its show-as-action flags; returns false when
     * the menu has not been built yet.
     */
    public boolean collapseSearchView() {
        if (searchItem != null) {
            MenuItemCompat.collapseActionView(searchItem);
            MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
            return true;
        }
        return false;
    }

    private void cancelSearchTask() {
        if (searchAsyncTask != null && !searchAsyncTask.isCancelled()) {
            // cancel(false) does not interrupt the background work, but a cancelled AsyncTask
            // delivers its result to onCancelled instead of onPostExecute, so the stale list never
            // reaches the adapter.
            searchAsyncTask.cancel(false);
        }
    }

    /**
     * Takes effect only if called before onCreateView: the adapter is built with the listener held
     * at that time and keeps that reference afterwards.
     */
    public void setItemClickListener(BaseClickListeners itemBaseClickListeners) {
        mItemBaseClickListeners = itemBaseClickListeners;
    }

    public ChatSearchAdapter getListAdapter() {
        return mAdapter;
    }

    BaseClickListeners mItemBaseClickListeners;
    private boolean fromTabScreen = true;
    /**
     * Gate for scroll-triggered page loads; cleared when a page is requested or comes back empty,
     * set again whenever a page is applied.
     */
    private boolean pagination = true;
    /**
     * Passed to SearchUtils as the load filter and used to pick the empty-state texts; 3 is the
     * value that selects the channel texts.
     */
    private int loadOnlyGroupChats = 3;

    /**
     * Returns this so the call can be chained after construction.
     */
    public ScreenTabChannels setFromTabScreen(boolean isFromTabScreen) {
        fromTabScreen = isFromTabScreen;
        return this;
    }

    /**
     * Tears down what onCreateView and addObservers added: the mute listener, the
     * SynchronizationManager callback, the conversation receiver, and, through
     * unregisterReceivers, the channels receiver, the observers and the chat listener.
     */
    @Override
    public void onDestroyView() {
        LordedexMeMuteService.getInstance().removeMuteListener(muteListener);
        SynchronizationManager.INSTANCE.setChannelUpdater(null);
        LordedexMeApplication.getContext().unregisterReceiver(updateConversationReceiver);
        super.onDestroyView();
        unregisterReceivers();
    }

    /**
     * Acts only on jids that contain 'pid' and neither 'gid' nor 'sid'; e.g. a jid containing both
     * 'pid' and 'gid' is skipped. Matching jids go through the sync path and then have their row
     * refreshed.
     */
    @Override
    public void updateChat(Intent data) {
        boolean isLast = data.getBooleanExtra("FORCE_UPDATE", true);
        String recentJid = data.getStringExtra("jid");
        if (recentJid != null && !recentJid.contains("gid") && !recentJid.contains("sid") && recentJid.contains("pid")) {
            updateChannelByPid(Collections.singleton(recentJid));
            updateHistoryListItemByJid(recentJid, false);
        }
    }

    BroadcastReceiver channelJoinReceiver;


    /**
     * Mute and unmute both refresh the conversation's row the same way.
     */
    LordedexMeMuteService.MuteListener muteListener = new LordedexMeMuteService.MuteListener() {
        @Override
        public void onMute(LordedexMeConversation lordedexMeConversation, Mute cellItemMute) {
            updateHistoryListItemByJid(lordedexMeConversation.getConversationJid(), false);
        }

        @Override
        public void onUnMute(LordedexMeConversation lordedexMeConversation, Mute cellItemMute) {
            updateHistoryListItemByJid(lordedexMeConversation.getConversationJid(), false);
        }
    };

    /**
     * Copies the incoming set into a new HashSet before passing it on, so later changes by the
     * caller do not reach it.
     */
    @Override
    public void updateChannelByPid(Set<String> pids) {
        updateHistoryListItemByJids(new HashSet<>(pids), false);
    }

    /**
     * Reloads a set of conversations after sync. The adapter's data is replaced and
     * notifyDataSetChanged runs on the main thread in onPostExecute.
     */
    class OnSyncUpdater extends AsyncTask<Object, Void, List<LordedexMeConversation>> {
        /**
         * Captured when the task is constructed, so the logged duration includes any time spent
         * queued before doInBackground.
         */
        long start = System.currentTimeMillis();
        /**
         * The jids to reload; doInBackground needs this to be non-null.
         */
        Set<String> chatJids = null;

        public OnSyncUpdater(Set<String> jids) {
            chatJids = jids;
        }

        @Override
        protected List<LordedexMeConversation> doInBackground(Object... objects) {
            List<LordedexMeConversation> updatingItems = new ArrayList<>();
            LordedexMeLog.d("LOG_SYNCHRONIZATION", "chatJids ->  doInBackGround" + chatJids.size());
            // Conversations that storage no longer returns are skipped, so the result can be
            // shorter than the jid set.
            for (String jid : chatJids) {
                LordedexMeConversation conversation = ChatUtils.parseEmojiForConv(getStorageService().getConversationItemByChat(jid));
                if (conversation != null) {
                    updatingItems.add(conversation);
                }
            }
            return updatingItems;
        }

        @Override
        protected void onPostExecute(List<LordedexMeConversation> conversations) {
            super.onPostExecute(conversations);
            if (mAdapter != null) {
                mAdapter.updateItems(conversations);
                mAdapter.notifyDataSetChanged();
                // Same empty-state rule as the single-row refreshers: shown only when nothing was
                // found and the adapter is empty.
                if ((conversations.size() == 0) && (mAdapter.getCount() == 0)) {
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
                        Log.d("ScreenTabChannelfragmet", "updateHistoryListItemByJId");
                        noMessagesTitle.setText(R.string.no_channels_title);
                        noMessagesText.setText(R.string.no_channels_text);
                    }
                    noMessagesLayout.setVisibility(View.VISIBLE);
                } else {
                    empty = false;
                    noMessagesLayout.setVisibility(View.GONE);
                }
            }
            // Drops the processed jids from the shared jids set once the reload has been applied.
            jids.removeAll(chatJids);
            // The elapsed time is truncated to whole seconds, so 2500 ms logs as 2.
            LordedexMeLog.d("LOG_SYNCHRONIZATION", "chatJids ->  finish " + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - start) + chatJids.size());
        }
    }

}
