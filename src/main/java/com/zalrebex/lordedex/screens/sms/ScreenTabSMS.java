/*
 * Shows the chat history list and searches it. onCreateView builds a RecyclerView backed by a
 * ChatSearchAdapter, loads the first page of conversations in the background, and requests further
 * pages of LIM items as the user scrolls near the end. Each change to the options-menu search text
 * replaces the list with a fresh first page for that text. Broadcasts, notification-center
 * observers, mute callbacks, the update-chat service and group sync callbacks each refresh single
 * rows by conversation jid; background tasks read storage and hand results to the adapter in
 * onPostExecute on the main thread. After each load the placeholder layout, the optional header
 * row and the clear-history menu item are recomputed. Everything registered in onCreateView is
 * removed again in onDestroyView, so the two must stay paired.
 */
package com.zalrebex.lordedex.screens.sms;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.ChatSearchAdapter;
import com.zalrebex.lordedex.interfaces.BaseClickListeners;
import com.zalrebex.lordedex.interfaces.SetVisibilityListener;
import com.zalrebex.lordedex.interfaces.TabSmsMenuListener;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.HomeActivity;
import com.zalrebex.lordedex.screens.settings.more.settings.ChatSettingsFragment;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.lordedex.screens.viewholders.ChatHeaderView;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.ChatUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.SearchUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.GroupDeleteModel;
import com.zalrebex.pinngleme.core.GroupUpdater;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.SingleDeleteModel;
import com.zalrebex.pinngleme.core.SynchronizationManager;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.mute.Mute;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.UpdateChatListener;
import com.zalrebex.pinngleme.core.services.UpdateChatService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMuteService;
import com.zalrebex.pinngleme.core.utils.ObjectType;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * One instance serves as the tab menu listener (pin, mute, settings, clear history), the target of
 * chat update intents and the receiver of group sync batches, so all of these callbacks share the
 * same adapter and placeholder views.
 */
public class ScreenTabSMS extends BaseScreen implements TabSmsMenuListener, UpdateChatListener, GroupUpdater {

    /**
     * Serves both as the log tag and, through the constructor, as this screen's id.
     */
    private static final String TAG = ScreenTabSMS.class.getCanonicalName();
    /**
     * Last text typed in the search box. Scroll pagination, broadcast reloads, the initial load
     * and clear-history all reuse it, so those loads keep the current filter. The empty string
     * means no filter.
     */
    private String searchStr = "";
    /**
     * Set only when the host is a HomeActivity. Under any other host it stays null and the badge
     * refresh calls are skipped.
     */
    private HomeActivity activity;
    /**
     * Clear-history item from the inflated menu. It is null until onCreateOptionsMenu runs, and
     * MenuItemEnability allows for that.
     */
    private MenuItem mMenuItem;
    /**
     * Remembers the last computed enabled state, so a menu inflated after a load still shows the
     * right state (see onCreateOptionsMenu).
     */
    private boolean mIsClearHistoryButtonEnabled = false;
    /**
     * Holds the most recently started single-row refresh; each new refresh call overwrites it.
     */
    private AsyncTask updateItemAsyncTask;
    /**
     * Jids waiting for a sync refresh. groupUpdater passes a copy of this set to a refresh, and
     * OnSyncUpdater removes the jids it has applied once it finishes.
     */
    private Set convIDs = new HashSet<>();
    /**
     * Cleared both when groupUpdater runs and in onDestroyView, which also removes any pending
     * groupUpdater callback first.
     */
    private Handler jidsHandler;
    /**
     * Placeholder shown instead of the list when there is nothing to show or a search finds
     * nothing. Its title and text are restyled by setVisibleNoMessageTitle and setVisibleAdapter.
     */
    private LinearLayout noMessagesLayout;
    private TextView noMessagesTitle;
    private TextView noMessagesText;
    private MenuItem searchItem;
    /**
     * Text sizes in sp for the "no results" title and the normal empty title. Both are computed
     * once in onCreate.
     */
    private float textSizeFound;
    private float textSizeRecent;

    /**
     * Refreshes the badge, then refreshes every row whose jid is in convIDs.
     */
    Runnable groupUpdater = new Runnable() {
        @Override
        public void run() {
            if (activity != null) {
                activity.setMessagesBadge();
            }
            // The copy gives the background task its own set to iterate, so later changes to
            // convIDs, including OnSyncUpdater's removeAll, do not affect the batch in flight.
            updateHistoryListItemByJids(new HashSet<String>(convIDs));
            LordedexMeLog.d("LOG_SYNCHRONIZATION", "UPDATEING_ on sync " + convIDs.size());
            Activity activity = getActivity();
            if (activity != null) {
                activity.isFinishing();
            }
            // With the reference cleared, onDestroyView finds no pending callback to remove.
            jidsHandler = null;
        }
    };

    /**
     * Builder-style setter that returns this for chaining. Call it before the view is created:
     * forWhichScreen is read inside the background loads to decide on the header row and the
     * forward flag.
     */
    public ScreenTabSMS setForWhichScreen(ForWhichScreen forWhichScreen, Object additionalObjForScreen) {
        this.forWhichScreen = forWhichScreen;
        this.additionalObjForScreen = additionalObjForScreen;
        return this;
    }

    /**
     * Host context for the list. SMS_TAB is the default and the only one that gets the header row.
     * FORWARD_SCREEN passes true as the forward flag in getHistoryListBySearchKey. SCREEN_CHAT has
     * no branch of its own in this class.
     */
    public enum ForWhichScreen {
        SMS_TAB,
        FORWARD_SCREEN,
        SCREEN_CHAT,
    }

    /**
     * Mute and unmute both re-read the single affected conversation by jid, with addNewMessage
     * false. The listener is added in onCreateView and removed in onDestroyView.
     */
    private LordedexMeMuteService.MuteListener muteListener = new LordedexMeMuteService.MuteListener() {

        @Override
        public void onMute(LordedexMeConversation muteConversation, Mute mute) {
            updateHistoryListItemByJid(muteConversation.getConversationJid(), false);
        }

        @Override
        public void onUnMute(LordedexMeConversation muteConversation, Mute mute) {
            updateHistoryListItemByJid(muteConversation.getConversationJid(), false);
        }
    };

    /**
     * Latest first-page, paginated or header-triggered load. cancelSearchTask acts only on the
     * task this field currently holds.
     */
    private AsyncTask searchAsyncTask;
    /**
     * Page size of 20. The scroll listener also uses it as a threshold: paging is considered only
     * once the layout holds at least LIM - 1 = 19 items.
     */
    private static final int LIM = 20;
    /**
     * Allows one page request at a time. It is set false when a page is requested and set true
     * again when a non-empty page arrives, a first page loads or the query changes.
     */
    private boolean isPaginate = true;
    private ForWhichScreen forWhichScreen = ForWhichScreen.SMS_TAB;
    private Object additionalObjForScreen = null;
    /**
     * Switched by the header's two buttons. It selects group-only search results, the empty-state
     * title, and whether clear-history removes only group conversations or all of them.
     */
    private boolean loadOnlyGroupChats = false;

    /**
     * Returns false before the menu is inflated, because searchItem is still null.
     */
    public boolean isSearchViewExpanded() {
        MenuItem searchItem = this.searchItem;
        return searchItem != null && MenuItemCompat.isActionViewExpanded(searchItem);
    }

    /**
     * Collapses the search view and resets its show-as-action flags. Returns true whenever the
     * item exists, even if it was already collapsed.
     */
    public boolean collapseSearchView() {
        MenuItem searchItem = this.searchItem;
        if (searchItem != null) {
            MenuItemCompat.collapseActionView(searchItem);
            MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            return true;
        }
        return false;
    }

    /**
     * Can be supplied from outside through setItemClickListener. The default in onCreateView is
     * built only when this field is still null.
     */
    BaseClickListeners mItemBaseClickListeners;
    private RecyclerView mRecyclerView;
    private ChatSearchAdapter mAdapter;
    /**
     * Created in onCreateView. The rows actually shown come from mAdapter.getItems().
     */
    List<Object> myDataset;

    /**
     * Registers this screen's id and type with BaseScreen before any lifecycle call.
     */
    public ScreenTabSMS() {
        super();
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.TAB_SMS_T);
    }

    /**
     * Stores the flag even when the menu item is null, so that onCreateOptionsMenu can apply it
     * once the menu exists.
     */
    private void MenuItemEnability(MenuItem menuItem, boolean flag) {
        mIsClearHistoryButtonEnabled = flag;
        if (menuItem != null) {
            menuItem.setEnabled(mIsClearHistoryButtonEnabled);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears any earlier items so that re-creating the menu does not add duplicate entries.
        if (menu.size() > 0) {
            menu.clear();
        }

        menuInflater.inflate(R.menu.tab_sms_menu, menu);
        mMenuItem = menu.findItem(R.id.delete_history_list);
        // Applies the state computed by the most recent load, which may have finished before the
        // menu existed.
        mMenuItem.setEnabled(mIsClearHistoryButtonEnabled);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchItem = menu.findItem(R.id.search);

        SearchView searchView = (SearchView) searchItem.getActionView();
        // Losing focus while expanded collapses the search. Every other case, gaining focus or
        // losing it while collapsed, logs the search-in-chats analytics event.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && isSearchViewExpanded()) {
                    collapseSearchView();
                } else {
                    AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.SEARCH_ACTION.SEARCH_IN_CHATS);
                }
            }
        });

        final SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);

        // The frame's horizontal margins are zeroed while its top and bottom margins are kept, and
        // that same params object is then given to the text field. If the frame is not found, the
        // text field keeps its own params.
        final LinearLayout layout = searchView.findViewById(R.id.search_edit_frame);
        if (layout != null) {
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
            params.setMargins(0, params.topMargin, 0, params.bottomMargin);
            searchAutoComplete.setLayoutParams(params);
        }

        searchAutoComplete.setPadding(0, searchAutoComplete.getPaddingTop(), 0, searchAutoComplete.getPaddingBottom());
        searchAutoComplete.setTextColor(getResources().getColor(R.color.color_white));
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.color_white_trans_9));
        searchAutoComplete.setHint(R.string.search);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            String lastSearch = "";

            @Override
            public boolean onQueryTextSubmit(String arg0) {
                // Returning false leaves submit handling to the SearchView's default behaviour;
                // results are already driven by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String queryString) {
                // Each change empties the adapter and requests page 0 for the new text. Offset 0
                // cancels the previous task: typing "ab" starts two loads, and if the first is
                // still pending it is cancelled and never reaches onPostExecute. Paging is then
                // re-enabled.
                searchStr = queryString;
                mAdapter.updateItems(new ArrayList<>());
                getHistoryListWithPagination(queryString, LIM, 0);
                isPaginate = true;
                return false;
            }
        });
        // Links the widget to the host activity's searchable configuration through the system
        // SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Opens the delete-all confirmation dialog; the superclass still gets the event
        // afterwards.
        if (id == R.id.delete_history_list) {
            deletHistoryClickFunctional();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dividing a pixel dimension by the display density gives the value passed to setTextSize,
        // which takes sp. For example, 36 px at density 2.0 becomes 18.
        this.textSizeRecent = getResources().getDimension(R.dimen.text_size_18sp) / getResources().getDisplayMetrics().density;
        this.textSizeFound = getResources().getDimension(R.dimen.header_text_size_sp) / getResources().getDisplayMetrics().density;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity stays null under any other host.
        if (getActivity() instanceof HomeActivity) {
            activity = (HomeActivity) getActivity();
        }
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreateView() : 1");
        LordedexMeLog.i(TAG, "OnCreateView");
        Bundle bundle = getArguments();
        boolean has_options_menu = true;
        // The menu is shown unless the arguments carry this key set to false, so the list can be
        // embedded without options.
        if (bundle != null && bundle.containsKey("com.zalrebex.lordedex.HAS_OPTIONS_MENU")) {
            has_options_menu = bundle.getBoolean("com.zalrebex.lordedex.HAS_OPTIONS_MENU", true);
        }
        setHasOptionsMenu(has_options_menu);
        View rootView = inflater.inflate(R.layout.screen_sms, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.tab_sms_recycler_view);
        noMessagesLayout = (LinearLayout) rootView.findViewById(R.id.no_messages_layout);
        noMessagesTitle = (TextView) rootView.findViewById(R.id.no_messages_title_text);
        noMessagesText = (TextView) rootView.findViewById(R.id.no_message_text);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreateView() : 2");
        myDataset = new ArrayList<Object>();

        // Keeps a listener injected through setItemClickListener, which must happen before this
        // point to reach the adapter.
        if (mItemBaseClickListeners == null) {
            mItemBaseClickListeners = new BaseClickListeners() {
                @Override
                public void OnClickListener(View view, int position) {
                    // Hides the keyboard first, then opens the tapped row, then collapses the
                    // search. The row is resolved from the position before the search is
                    // collapsed.
                    if (searchItem != null) {
                        hideKeyPad(searchItem.getActionView());
                    }
                    onItemClickFunctional(position);
                    if (isSearchViewExpanded()) {
                        collapseSearchView();
                    }
                }

                @Override
                public void OnLongClickListener(View view, int position) {
                    // A long press goes to the delete-conversation dialog.
                    onIthemLongClickFunctional(position);
                }
            };
        }

        mAdapter = new ChatSearchAdapter(this, mItemBaseClickListeners);
        // If the host exposes a menu listener, this screen becomes its tab listener and the
        // adapter reports row selections to the same listener.
        if (getActivity() instanceof SetVisibilityListener) {
            SetVisibilityListener menuItemsSetVisibility = (SetVisibilityListener) getActivity();
            menuItemsSetVisibility.getMenuListener().setTabSmsMenuListener(this);
            mAdapter.setSelectedListListener(menuItemsSetVisibility.getMenuListener());
        }

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                mLayoutManager.getItemCount();

                // Fewer than 19 laid-out items means the first page was short, so there is nothing
                // more to fetch.
                if (mLayoutManager.getItemCount() < (LIM - 1))
                    return;

                int lastVisibleItem = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();

                // At most one request is in flight, because isPaginate is set false here and set
                // true again in onPostExecute.
                if (isPaginate) {
                    // With at least 20 items, the next page is prefetched once the last visible
                    // position is within 8 of the end. For example, with 20 items and last visible
                    // 12, 12 >= 20 - 8 triggers a load at offset 20.
                    if (mLayoutManager.getItemCount() >= LIM) {
                        if (lastVisibleItem >= (mLayoutManager.getItemCount() - 8)) {
                            getHistoryListWithPagination(searchStr, LIM, mLayoutManager.getItemCount());
                            isPaginate = false;
                        }
                    } else {
                        // Reached only with exactly 19 items. Loading then waits until position
                        // 18, the last row, is visible.
                        if (lastVisibleItem == mLayoutManager.getItemCount() - 1) {
                            getHistoryListWithPagination(searchStr, LIM, mLayoutManager.getItemCount());
                            isPaginate = false;
                        }
                    }
                }
            }
        });

        // Both registrations are undone in onDestroyView.
        LordedexMeMuteService.getInstance().addMuteListener(muteListener);
        SynchronizationManager.INSTANCE.setGroupUpdater(this);

        // Loads with the stored query, which is empty on first creation but keeps an earlier
        // filter if the view is re-created.
        getHistoryListWithPagination(searchStr, LIM, 0);

        // The receiver must be created before registration, because registerBroadcastReceivers
        // passes updateConversationReceiver.
        initBroadcastReceivers();
        registerBroadcastReceivers();
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreateView() : 3");

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Removes a pending groupUpdater so it cannot run after the views are gone.
        if (jidsHandler != null) {
            jidsHandler.removeCallbacks(groupUpdater);
            jidsHandler = null;
        }
        LordedexMeMuteService.getInstance().removeMuteListener(muteListener);
        SynchronizationManager.INSTANCE.setGroupUpdater(null);
        super.onDestroyView();
        // Cancels only the task held in searchAsyncTask; earlier page tasks are not tracked.
        cancelSearchTask();
        unregisterBradcastReceivers();
    }

    /**
     * Called through the update-chat service. Intents without a "sync" extra are ignored. For the
     * system conversation, the sync value also becomes the jid. A jid containing "pid" but not
     * "sid" stops processing. Otherwise every row whose jid equals the sync value is removed from
     * the adapter's list and the list is pushed back. The row is then re-read from storage, which
     * adds it again if it still exists.
     */
    @Override
    public void updateChat(Intent intent) {
        String sync = intent.getStringExtra("sync");
        String jid = intent.getStringExtra("jid");

        if (sync == null) {
            return;
        }
        if (sync.equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
            jid = sync;
        }
        if ((jid != null && jid.contains("pid") && !jid.contains("sid"))) {
            return;
        }
        intent.getBooleanExtra("FORCE_UPDATE", true);

        if (activity != null) {
            activity.setMessagesBadge();
        }
        List<Object> list = getItems();
        // Any exception while removing or updating is caught and ignored, and the badge, redraw
        // and row refresh below still run.
        try {
            Iterator<Object> iterator = list.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                if (item instanceof LordedexMeConversation && ((LordedexMeConversation) item).getConversationJid().equals(sync)) {
                    iterator.remove();
                }
            }
            mAdapter.update(list, "");
        } catch (Exception ex) {
        }
        notifyDataChange();
        updateHistoryListItemByJid(jid, false);
    }

    /**
     * Builds the receiver that turns broadcasts into list refreshes; registerBroadcastReceivers
     * attaches it.
     */
    private void initBroadcastReceivers() {
        updateConversationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                if (intent.getAction().equals("com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM_AVA")) {
                    // String concatenation turns a missing room id into the text "null" before the
                    // cache lookup.
                    ImageLoader.getImageCache().removeFromCache("" + intent.getStringExtra("com.zalrebex.lordedex.GROUP_CHAT_ROOMID"));
                }

                // Received, sent, pinned and badge actions map to codes 0 to 3. With a "jid" extra
                // they refresh that row with addNewMessage true; without one they reload the first
                // page for the current query. Every other registered action refreshes the row with
                // false, and updateHistoryListItemByJid ignores a null jid.
                int action = -1;
                switch (intent.getAction()) {
                    case "com.zalrebex.lordedex.XMPP_MESSAGES_RECEIVED":
                        action = 0;
                        break;
                    case "com.zalrebex.lordedex.XMPP_MESSAGES_SEND":
                        action = 1;
                        break;
                    case "CHAT_IS_PINNED":
                        action = 2;
                        break;
                    case "com.zalrebex.lordedex.ScreenTabSms.badge":
                        action = 3;
                        break;
                }

                if (action == 0 || action == 1 || action == 2 || action == 3) {
                    if (!intent.hasExtra("jid")) {
                        getHistoryListWithPagination(searchStr, LIM, 0);
                    } else {
                        updateHistoryListItemByJid(intent.getStringExtra("jid"), true);
                    }
                } else {
                    updateHistoryListItemByJid(intent.getStringExtra("jid"), false);
                }
                LordedexMeLog.i(TAG, "!!!!!Receive " + intent.getAction());

            }
        };
    }

    BroadcastReceiver updateConversationReceiver;

    /**
     * The receiver is registered on the application context, which outlives this fragment, so
     * unregisterBradcastReceivers must run in onDestroyView. All NotificationCenter observers are
     * keyed by this instance and removed together.
     */
    private void registerBroadcastReceivers() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.zalrebex.lordedex.XMPP_NOTIFICATION_UNREAD_MSG");
        filter.addAction("com.zalrebex.lordedex.XMPP_MESSAGES_RECEIVED");
        filter.addAction("com.zalrebex.lordedex.XMPP_MESSAGES_SEND");
        filter.addAction("com.zalrebex.lordedex.ScreenTabSms.badge");
        filter.addAction("com.zalrebex.lordedex.GROUP_CHAT_UPDATED");
        filter.addAction("com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM_AVA");
        filter.addAction("CHAT_IS_PINNED");
        LordedexMeApplication.getContext().registerReceiver(updateConversationReceiver, filter);

        NotificationCenter.INSTANCE.addObserver(
                this, NotificationCenter.NotificationType.UPDATE_AVATAR_BY_JID, (args) -> {
                    Intent intent = null;
                    if (args instanceof Intent) {
                        intent = (Intent) args;
                    }

                    if (intent == null) {
                        return Unit.INSTANCE;
                    }

                    String jid = intent.getStringExtra("jid");
                    if (this.mAdapter != null) {
                        this.mAdapter.updateSingleItem(jid);
                    }

                    return Unit.INSTANCE;
                }
        );

        NotificationCenter.INSTANCE.addObserver(
                this, NotificationCenter.NotificationType.MUTE_CHANGED, (args) -> {
                    Intent intent = null;
                    if (args instanceof Intent) {
                        intent = (Intent) args;
                    }

                    if (intent == null) {
                        return Unit.INSTANCE;
                    }

                    // Only a change to NOT_MUTED refreshes the row here; every other mute type
                    // does nothing in this observer.
                    Mute.MuteType type = (Mute.MuteType) intent.getSerializableExtra("com.zalrebex.lordedex.MUTE_CHANGED_TYPE");
                    String conversationJid = intent.getStringExtra("MUTE_CHANGED_CONVJID");

                    if (type.equals(Mute.MuteType.NOT_MUTED)) {
                        this.mAdapter.updateSingleItemByJibAsycTask(conversationJid);
                    }

                    return Unit.INSTANCE;
                }
        );

        // Profile picture changes and image cache updates both only refresh the contact names
        // shown in the adapter.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.PROFILE_PICTURE_INTENT, o -> {
            LordedexMeLog.i(TAG, "contct change recent update");
            if (mAdapter != null) {
                mAdapter.updateContactNames();
            }
            return Unit.INSTANCE;
        });

        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.UPDATE_IMAGE_CACHE_UI_KEY, o -> {
            LordedexMeLog.i(TAG, "contct change recent update");
            if (mAdapter != null) {
                mAdapter.updateContactNames();
            }
            return Unit.INSTANCE;
        });

        // Reloads the row for the jid carried by the intent; a payload that is not an Intent does
        // nothing.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.INST_SEEN, (args) -> {
            Intent intent = null;
            if (args instanceof Intent) {
                intent = (Intent) args;
            }

            if (intent == null) {
                return Unit.INSTANCE;
            }

            updateHistoryListItemByJid(intent.getStringExtra("jid"), false);
            return Unit.INSTANCE;
        });

        // From now on, updateChat receives this service's intents.
        UpdateChatService.INSTANCE.addListener(this);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so this
     * must run exactly once for each registerBroadcastReceivers call.
     */
    private void unregisterBradcastReceivers() {
        LordedexMeApplication.getContext().unregisterReceiver(updateConversationReceiver);
        UpdateChatService.INSTANCE.removeListener(this);
        NotificationCenter.INSTANCE.removeObserver(this);
    }

    /**
     * The mute check timer runs only while the screen is resumed; onPause stops it.
     */
    @Override
    public void onResume() {
        super.onResume();
        getLordedexMeMuteService().startMuteCheckTimer();
    }

    @Override
    public void onPause() {
        LordedexMeLog.i(TAG, "!!! onPause");
        super.onPause();
        getLordedexMeMuteService().stopMuteCheckTimer();
    }

    @Override
    public void notifyDataChange() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void clearSelects() {
        mAdapter.clearSelectedItems();
    }

    @Override
    public List<Object> getItems() {
        return mAdapter.getItems();
    }

    /**
     * Overflow menu variants of the settings and delete-all actions; any other id is ignored.
     */
    @Override
    public void moreSettings(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.settings_button_more) {
            settingsClickFunctional();
        }

        if (id == R.id.delete_history_list_more) {
            deletHistoryClickFunctional();
        }
    }

    /**
     * Saves the pin state of each conversation on the calling thread, then re-sorts the adapter
     * and redraws it once.
     */
    @Override
    public void itemsToPin(List<LordedexMeConversation> conversations, boolean isSelected) {
        for (int i = 0; i < conversations.size(); i++) {
            getStorageService().updateConversationPinned(conversations.get(i), isSelected);
        }
        mAdapter.sortList();
        notifyDataChange();
    }

    @Override
    public void showMuteDialog(final List<LordedexMeConversation> conversations) {
        showMuteDialogList(conversations);
    }

    /**
     * Long press on a conversation row builds a dialog title and asks whether to delete it. Groups
     * use the group's field name, or "Group" when it has none. For private jids containing the own
     * username, the title is the number from the sid, replaced by the contact's name or display
     * number when a contact matches. Other private jids use the display name of the related pid
     * conversation, or an empty title. Plain chats use the matched contact's name or number,
     * falling back to the conversation's display number. Other row types ignore long presses.
     */
    private void onIthemLongClickFunctional(final int position) {

        // Assumes every adapter item implements ObjectType; the cast would fail otherwise.
        ObjectType objectType = (ObjectType) mAdapter.getItem(position);
        if (objectType != null) {
            switch (objectType.getType()) {
                case SYSTEM_MESSAGE:
                case CHAT_CONTACTS:
                    final LordedexMeConversation conv = (LordedexMeConversation) objectType;
                    String title = "";
                    if (conv.isGroup()) {
                        LordedexMeGroup group = conv.getLordedexMeGroup();
                        if (group != null) {
                            title = group.getFiledName();
                        } else {
                            title = "Group";
                        }
                    } else {
                        if (LordedexMeEngineUtils.isPrivateConversation(conv.getConversationJid())) {
                            if (conv.getConversationJid().contains(getUsername())) {
                                title = LordedexMeEngineUtils.getNumberFromSid(conv.getConversationJid());
                                LordedexMeContact contact = getContactService().getContactByE164Number(LordedexMeEngineUtils.getE164(title, LordedexMeEngineUtils.getZipCode(), false));
                                if (contact != null) {
                                    if (contact.getName() != null) {
                                        title = contact.getName();
                                    } else {
                                        title = contact.getDisplayNumber();
                                    }
                                }
                            } else {
                                String pid = LordedexMeEngineUtils.getPidFromSid(conv.getConversationJid());
                                LordedexMeConversation pidConv = getStorageService().getConversationItemByChat(pid);
                                if (pidConv != null) {
                                    title = pidConv.getDisplayName();
                                } else {
                                    title = "";
                                }
                            }
                        } else {
                            LordedexMeContact contact = getContactService().getContactByE164Number(LordedexMeEngineUtils.getE164(conv.getDisplayNumber(), LordedexMeEngineUtils.getZipCode(), false));
                            if (contact != null) {
                                if (contact.getName() != null) {
                                    title = contact.getName();
                                } else {
                                    title = contact.getDisplayNumber();
                                }
                            } else {
                                title = conv.getDisplayNumber();
                            }
                        }
                    }
                    AlertDialogUtils.getAlertDialog(getActivity())
                            .setTitle(title)
                            .setMessage(R.string.delete_conversation)
                            .setPositiveButton(R.string.delete, (dialogInterface, i) -> {
                                // Sends a sync delete request for the conversation type. Single
                                // chats use the whole jid. Private chats use the first and third
                                // "/"-separated parts. Groups send a group delete model. Any other
                                // type sends nothing.
                                LordedexMeEngineUtils.ConversationType conversationType = LordedexMeEngineUtils.getConversationType(conv.getConversationJid());
                                if (conversationType == LordedexMeEngineUtils.ConversationType.SINGLE_CONVERSATION) {
                                    String jsonBody = SynchronizationManager.INSTANCE.toJson(new SingleDeleteModel(conv.getConversationJid(), 0, 1, "", "", SynchronizationManager.INSTANCE.generateSyncId()));
                                    SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(jsonBody);
                                } else if (conversationType == LordedexMeEngineUtils.ConversationType.PRIVATE_CONVERSATION) {
                                    // The limit of -1 keeps trailing empty parts: "a/b/c" gives
                                    // "a" and "c", and "x//" still gives three parts, the third
                                    // one empty.
                                    String[] jidParts = conv.getConversationJid().split("/", -1);
                                    if (jidParts.length >= 3) {
                                        String jsonBody = SynchronizationManager.INSTANCE.toJson(new SingleDeleteModel(jidParts[0], 1, 1, "", jidParts[2], SynchronizationManager.INSTANCE.generateSyncId()));
                                        SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(jsonBody);
                                    }
                                } else if (conversationType == LordedexMeEngineUtils.ConversationType.GROUP_CONVERSATION) {
                                    String jsonBody = SynchronizationManager.INSTANCE.toJson(new GroupDeleteModel(conv.getConversationJid(), 2, "", SynchronizationManager.INSTANCE.generateSyncId(), false));
                                    SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(jsonBody);
                                }
                                // Local deletion happens even when no request was sent, for
                                // example for a private jid with fewer than three parts.
                                getStorageService().deleteConversation(conv);
                                Intent mainActivity = new Intent("com.zalrebex.lordedex.ScreenTabSms.badge");
                                mainActivity.putExtra("jid", conv.getConversationJid());
                                mAdapter.deleteSingleItem(conv.getConversationJid());
                                // This fragment's own receiver also gets this badge broadcast and,
                                // because it carries the jid, re-reads that conversation; since
                                // the conversation is gone from storage, that path deletes the row
                                // again.
                                getActivity().sendBroadcast(mainActivity);
                                LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, "com.zalrebex.lordedex.ScreenTabSms.badge", conv.getConversationJid());
                                if (isSearchViewExpanded()) {
                                    collapseSearchView();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                    break;
                default:
                    break;
            }
        } else {
            LordedexMeLog.d(TAG, "(onIthemLongClickFunctional) mAdapter.getItem(position) == null");
        }
    }

    /**
     * Tapping a row opens its conversation. For conversations, the in-memory unread count is reset
     * and the conversation marked complete before opening. The system row opens the stored system
     * conversation, not the row object, and does nothing if that is missing. A message search
     * result opens its chat at that message's ids. Contact results open a new conversation with
     * the contact.
     */
    private void onItemClickFunctional(int position) {

        ObjectType objectType = (ObjectType) mAdapter.getItem(position);
        if (objectType != null) {
            switch (objectType.getType()) {
                case SYSTEM_MESSAGE:
                    LordedexMeLog.d(TAG, "SYSTEM MESSAGES");
                    LordedexMeConversation systemMessageConversation = getStorageService().getConversationItemByChat(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME);
                    if (systemMessageConversation != null) {
                        if (systemMessageConversation.getUnreadSmsCount() > 0) {
                            systemMessageConversation.setUnreadSmsCount(0);
                        }
                        systemMessageConversation.setComplete(true);
                        startConversation(systemMessageConversation);
                    }
                    break;
                case CHAT_CONTACTS:
                    final LordedexMeConversation conv = (LordedexMeConversation) objectType;
                    if (conv.getUnreadSmsCount() > 0) {
                        conv.setUnreadSmsCount(0);
                    }
                    conv.setComplete(true);
                    startConversation(conv);
                    LordedexMeLog.d(TAG, "CHAT_CONTACTS");
                    break;
                case PINNGLEME_CONTACT:
                    LordedexMeLog.d(TAG, "OTHER_CONTACTS");
                    startConversation((LordedexMeContact) objectType);
                    break;
                case PINNGLEME_MESSAGE:
                    LordedexMeLog.d(TAG, "MESSAGES");
                    LordedexMeMessage message = (LordedexMeMessage) objectType;
                    LordedexMeConversation conversation = getStorageService().getConversationItemByChat(message.getChat());
                    if (conversation != null) {
                        if (conversation.getUnreadSmsCount() > 0) {
                            conversation.setUnreadSmsCount(0);
                        }
                        conversation.setComplete(true);
                        startConversation(conversation, message.getId(), message.getMsgId());
                    }
                    break;
                default:
                    LordedexMeLog.d(TAG, "default");
            }
        } else {
            LordedexMeLog.d(TAG, "onItemClickFunctional - mAdapter.getItem(position) == null");
        }
    }

    /**
     * Unpaged reload of the first LIM results, used by the header buttons and clear-history. It
     * replaces searchAsyncTask after cancelling the current one, adds the header only on the SMS
     * tab with an empty key, and leaves isPaginate as it is.
     */
    public void getHistoryListBySearchKey(final String searchKey) {
        cancelSearchTask();
        searchAsyncTask = new AsyncTask<Void, Void, List<Object>>() {
            protected List<Object> doInBackground(Void... voids) {
                List<Object> items = SearchUtils.getChatSearchList(
                        searchKey,
                        loadOnlyGroupChats,
                        forWhichScreen == ForWhichScreen.FORWARD_SCREEN,
                        LIM, 0);

                if (forWhichScreen == ForWhichScreen.SMS_TAB && LordedexMeStringUtils.isNullOrEmpty(searchKey)) {
                    addHeader(items, searchKey);
                }

                return items;
            }

            @Override
            protected void onPostExecute(List<Object> list) {
                super.onPostExecute(list);

                if (mAdapter != null) {
                    // A non-empty key with no results shows the "not found" placeholder; otherwise
                    // the list view is restored.
                    if (list.size() == 0 && searchKey.length() > 0) {
                        setVisibleNoMessageTitle();
                    } else {
                        setVisibleAdapter();
                    }

                    mAdapter.update(list, searchKey);

                    if (searchKey == null || searchKey.isEmpty()) {
                        // The header counts as an item, so a list holding only the header still
                        // enables clear-history. The placeholder check below still treats that
                        // list as empty.
                        MenuItemEnability(mMenuItem, list == null ? true : list.size() != 0);
                        if (list.size() == 0 || (list.size() == 1 && list.get(0) instanceof ChatHeaderView)) {
                            if (loadOnlyGroupChats) {
                                noMessagesTitle.setText(R.string.no_group_messages_title);
                            } else {
                                noMessagesTitle.setText(R.string.no_messages_title);
                            }
                            noMessagesLayout.setVisibility(View.VISIBLE);
                        } else {
                            noMessagesLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches chats matching the key on AsyncTask's default serial executor and inserts them at
     * the start of the adapter instead of replacing its contents.
     */
    private void getChatsBySearchKey(final String searchStr) {
        new AsyncTask<Void, Void, List<Object>>() {
            protected List<Object> doInBackground(Void... voids) {
                return SearchUtils.getChatsBySearchKey(
                        searchStr,
                        loadOnlyGroupChats);
            }

            @Override
            protected void onPostExecute(List<Object> list) {
                super.onPostExecute(list);

                if (mAdapter != null) {
                    mAdapter.addToStart(list, searchStr);
                }
            }
        }.execute(new Void[]{});
    }

    /**
     * Loads count items starting at offset. Later pages also pass the adapter's pagination key for
     * its last message, read on the background thread. The header is added only on the SMS tab,
     * with an empty key, while the adapter is still empty, so it appears once at the top.
     */
    public void getHistoryListWithPagination(final String searchKey, final int count, final int offset) {
        // A first-page load cancels the most recent earlier task; later pages only replace the
        // reference, so cancelSearchTask reaches just the most recent one.
        if (offset == 0) {
            cancelSearchTask();
        }
        searchAsyncTask = new AsyncTask<Void, Void, List<Object>>() {
            protected List<Object> doInBackground(Void... voids) {
                String searchDate = null;
                // The first page has no pagination key, so searchDate stays null.
                if (mAdapter != null && offset > 0) {
                    searchDate = mAdapter.getLastMessageForPagination();
                }

                List<Object> items = SearchUtils.getChatSearchList1(
                        searchKey,
                        loadOnlyGroupChats,
                        false,
                        count, offset, searchDate);

                if (forWhichScreen == ForWhichScreen.SMS_TAB && LordedexMeStringUtils.isNullOrEmpty(searchKey)
                        && mAdapter.getItemCount() == 0) {
                    addHeader(items, searchKey);
                }

                return items;
            }

            @Override
            protected void onPostExecute(List<Object> list) {
                super.onPostExecute(list);

                if (mAdapter != null) {
                    // An empty later page leaves the list and placeholders untouched and keeps
                    // isPaginate false, so scrolling requests nothing more until the query changes
                    // or a first page loads.
                    if (list.size() == 0 && offset > 0) {
                        isPaginate = false;
                        return;
                    }

                    // Placeholder styling is switched only while the adapter is empty, so appended
                    // pages never hide a list already on screen.
                    if (mAdapter.getItemCount() <= 0) {
                        if (list.size() == 0 && searchKey.length() > 0) {
                            setVisibleNoMessageTitle();
                        } else {
                            setVisibleAdapter();
                        }
                    }

                    // Page 0 replaces the adapter's contents; any later page is appended.
                    if (offset == 0) {
                        mAdapter.update(list, searchKey);
                    } else {
                        mAdapter.add(list, searchKey);
                    }

                    if (searchKey == null || searchKey.isEmpty()) {
                        MenuItemEnability(mMenuItem, list == null ? true : list.size() != 0);

                        // A page that is empty or holds only the header shows the empty
                        // placeholder, titled for group chats or for all chats according to
                        // loadOnlyGroupChats.
                        if (list.size() == 0 || (list.size() == 1 && list.get(0) instanceof ChatHeaderView)) {
                            if (loadOnlyGroupChats) {
                                noMessagesTitle.setText(R.string.no_group_messages_title);
                            } else {
                                noMessagesTitle.setText(R.string.no_messages_title);
                            }
                            noMessagesLayout.setVisibility(View.VISIBLE);
                        } else {
                            noMessagesLayout.setVisibility(View.GONE);
                        }
                    }

                    // A non-empty page, or any first page, re-opens paging for the scroll
                    // listener.
                    isPaginate = true;
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Re-reads one conversation from storage, with emoji parsing, on the application's
     * getExecutorSticker executor. A null jid or one starting with "pid" is ignored. A found
     * conversation updates its row; a missing one removes the row for that jid. Afterwards
     * clear-history is enabled exactly when the adapter is non-empty, and the placeholder shows
     * only when nothing was found and the adapter is empty.
     */
    public void updateHistoryListItemByJid(final String chatJid, final boolean addNewMessage) {
        LordedexMeLog.d("LOG_SYNCHRONIZATION", "updateHistoryListItemByJid  " + chatJid);
        if (chatJid == null) {
            return;
        }

        if (chatJid.startsWith("pid")) {
            return;
        }

        updateItemAsyncTask = new AsyncTask<String, Void, List<LordedexMeConversation>>() {
            protected List<LordedexMeConversation> doInBackground(String... params) {
                List<LordedexMeConversation> items = new ArrayList();

                LordedexMeConversation conv = ChatUtils.parseEmojiForConv(getStorageService().getConversationItemByChat(params[0]));
                if (conv != null) {
                    items.add(conv);
                }
                return items;
            }

            protected void onPostExecute(List<LordedexMeConversation> list) {
                super.onPostExecute(list);

                if (mAdapter != null) {
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            boolean isLastItem = false;
                            // Only the last element gets true; a list of three yields false,
                            // false, true. Here the list holds at most one element, so it is
                            // always true.
                            if (list.size() == 1 || i == list.size() - 1) {
                                isLastItem = true;
                            }
                            mAdapter.updateSingleItem(list.get(i), isLastItem, isLastItem);
                        }
                    } else {
                        mAdapter.deleteSingleItem(chatJid);
                    }

                    MenuItemEnability(mMenuItem, mAdapter.getCount() == 0 ? false : true);

                    if (list.size() == 0 && mAdapter.getCount() == 0) {
                        if (loadOnlyGroupChats) {
                            noMessagesTitle.setText(R.string.no_group_messages_title);
                        } else {
                            noMessagesTitle.setText(R.string.no_messages_title);
                        }
                        noMessagesLayout.setVisibility(View.VISIBLE);
                    } else {
                        noMessagesLayout.setVisibility(View.GONE);
                    }
                }
            }

        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker(), chatJid);
    }

    /**
     * Removes the row for jid; does nothing before the adapter exists.
     */
    public void deleteSingleItem(String jid) {
        if (mAdapter != null) {
            mAdapter.deleteSingleItem(jid);
        }
    }

    /**
     * @param chatJidList convjids
     */
    public void updateHistoryListItemByJids(final Set<String> chatJidList) {
        if (chatJidList == null) {
            return;
        }

        LordedexMeLog.d("LOG_SYNCHRONIZATION", " updateHistoryListItemByJids for groups or single chat chatJids -> " + chatJidList.size());

        // Runs OnSyncUpdater on the thread pool. An empty set still starts a task that recomputes
        // the menu item and the placeholder.
        new OnSyncUpdater(chatJidList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Like the jid refresh, but keyed by stored id. An id of 0 is ignored, channels are skipped,
     * and when nothing is found the row is not removed; only the menu and placeholder are
     * recomputed.
     */
    public void updateHistoryListItemById(final long chatId, final boolean addNewMessage) {
        if (chatId == 0) {
            return;
        }
        updateItemAsyncTask = new AsyncTask<Long, Void, List<LordedexMeConversation>>() {

            protected List<LordedexMeConversation> doInBackground(Long... params) {
                List<LordedexMeConversation> items = new ArrayList();
                LordedexMeConversation conv = ChatUtils.parseEmojiForConv(getStorageService().getConversationItemById(params[0]));
                if (conv != null && !conv.isChannel()) {
                    items.add(conv);
                }
                return items;
            }

            protected void onPostExecute(List<LordedexMeConversation> list) {
                super.onPostExecute(list);

                if (mAdapter != null) {

                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            boolean isLastItem = false;
                            if (list.size() == 1 || i == list.size() - 1) {
                                isLastItem = true;
                            }
                            mAdapter.updateSingleItem(list.get(i), isLastItem, isLastItem);
                        }
                    }

                    MenuItemEnability(mMenuItem, mAdapter.getCount() == 0 ? false : true);

                    if (list.size() == 0 && mAdapter.getCount() == 0) {
                        if (loadOnlyGroupChats) {
                            noMessagesTitle.setText(R.string.no_group_messages_title);
                        } else {
                            noMessagesTitle.setText(R.string.no_messages_title);
                        }
                        noMessagesLayout.setVisibility(View.VISIBLE);
                    } else {
                        noMessagesLayout.setVisibility(View.GONE);
                    }
                }
            }

        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker(), chatId);
    }

    /**
     * "No results" styling. INVISIBLE hides the explanatory text but keeps its space in the
     * layout.
     */
    private void setVisibleNoMessageTitle() {
        noMessagesText.setVisibility(View.INVISIBLE);
        noMessagesLayout.setVisibility(View.VISIBLE);
        noMessagesTitle.setText(R.string.no_found_results);
        noMessagesTitle.setTextColor(LordedexMeApplication.getContext().getResources().getColor(R.color.bef_text_color_trans_6));
        noMessagesTitle.setTextSize(this.textSizeFound);
    }

    /**
     * Restores the default title, color and size, and hides the placeholder with INVISIBLE; the
     * load paths may later switch it to GONE or VISIBLE.
     */
    private void setVisibleAdapter() {
        noMessagesTitle.setText(R.string.no_messages_title);
        noMessagesText.setVisibility(View.VISIBLE);
        noMessagesLayout.setVisibility(View.INVISIBLE);
        noMessagesTitle.setTextColor(LordedexMeApplication.getContext().getResources().getColor(R.color.color_black));
        noMessagesTitle.setTextSize(this.textSizeRecent);
    }
    
    /**
     * Puts a header at index 0 with two buttons. The first loads all chats, the second only group
     * chats, and both reload with the key captured when the header was built.
     */
    private void addHeader(List<Object> items, final String searchKey) {
        ChatHeaderView headerView = new ChatHeaderView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOnlyGroupChats = false;
                getHistoryListBySearchKey(searchKey);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOnlyGroupChats = true;
                getHistoryListBySearchKey(searchKey);
            }
        });
        items.add(0, headerView);
    }

    /**
     * cancel(false) does not interrupt a running doInBackground, but the cancelled task then gets
     * onCancelled instead of onPostExecute, so its result never reaches the adapter.
     */
    private void cancelSearchTask() {
        if (searchAsyncTask != null && !searchAsyncTask.isCancelled()) {
            searchAsyncTask.cancel(false);
        }
    }

    /**
     * After confirmation this removes all conversations, or only group conversations when that
     * filter is active. It then signals the badge through the observer and a broadcast without a
     * jid, and reloads the list. This fragment's own receiver also gets that broadcast and
     * requests a first page, which cancels the reload started on the last line if that has not
     * finished.
     */
    public void deletHistoryClickFunctional() {
        AlertDialogUtils.getAlertDialog(getActivity())
                .setTitle(R.string.delete_all)
                .setMessage(R.string.delete_all_conversations)
                .setPositiveButton(R.string.delete, (dialogInterface, i) -> {
                    if (loadOnlyGroupChats) {
                        getStorageService().removeAllGroupConversations();
                    } else {
                        getStorageService().removeAllConversations();
                    }
                    LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, "com.zalrebex.lordedex.ScreenTabSms.badge", null);
                    getActivity().sendBroadcast(new Intent("com.zalrebex.lordedex.ScreenTabSms.badge"));
                    getHistoryListBySearchKey(searchStr);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void settingsClickFunctional() {
        getScreenService().showFragment(ChatSettingsFragment.class);
    }

    public ChatSearchAdapter getListAdapter() {
        return mAdapter;
    }

    /**
     * Takes effect only if called before onCreateView, because the adapter keeps the listener it
     * was built with.
     */
    public void setItemClickListener(BaseClickListeners mItemBaseClickListeners) {
        this.mItemBaseClickListeners = mItemBaseClickListeners;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Entry point for group sync batches. Null or empty sets are ignored. The copy keeps the
     * caller's set apart from the one the background task iterates.
     */
    @Override
    public void updateGroupByGid(Set<String> gIDlist) {
        if (gIDlist == null || gIDlist.size() == 0) {
            return;
        }
        updateHistoryListItemByJids(new HashSet<String>(gIDlist));
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
    }

    /**
     * Inner task that re-reads a batch of conversations by jid and updates their rows. It skips
     * jids containing "pid" without "sid", missing conversations and channels, and, unlike the
     * single-jid refresh, never removes rows. When done it removes its jids from convIDs, even if
     * the adapter is gone.
     */
    class OnSyncUpdater extends AsyncTask<Object, Void, List<LordedexMeConversation>> {

        /**
         * Time of construction, used only to log elapsed seconds; toSeconds truncates, so 1500 ms
         * logs 1.
         */
        long start = System.currentTimeMillis();
        Set<String> chatJids;

        public OnSyncUpdater(Set<String> gIDlist) {
            this.chatJids = gIDlist;
        }

        @Override
        protected List<LordedexMeConversation> doInBackground(Object... params) {
            List<LordedexMeConversation> items = new ArrayList<>();
            LordedexMeLog.d("LOG_SYNCHRONIZATION", "gids ->  doinb " + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - start) + " _ " + chatJids.size());
            for (String chatJid : chatJids) {
                if (chatJid.contains("pid") && !chatJid.contains("sid")) {
                    continue;
                }
                LordedexMeConversation conv = ChatUtils.parseEmojiForConv(getStorageService().getConversationItemByChat(chatJid));
                if (conv != null && !conv.isChannel()) {
                    items.add(conv);
                }
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<LordedexMeConversation> conversations) {
            super.onPostExecute(conversations);
            if (mAdapter != null) {
                if (conversations.size() > 0) {
                    for (int i = 0; i < conversations.size(); i++) {
                        boolean isLastItem = false;
                        if (conversations.size() == 1 || i == conversations.size() - 1) {
                            isLastItem = true;
                        }
                        // Only the final conversation gets true for both flags; a batch of three
                        // passes false, false, true.
                        mAdapter.updateSingleItem(conversations.get(i), isLastItem, isLastItem);
                    }
                }

                MenuItemEnability(mMenuItem, mAdapter.getCount() == 0 ? false : true);

                if (conversations.size() == 0 && mAdapter.getCount() == 0) {
                    if (loadOnlyGroupChats) {
                        noMessagesTitle.setText(R.string.no_group_messages_title);
                    } else {
                        noMessagesTitle.setText(R.string.no_messages_title);
                    }
                    noMessagesLayout.setVisibility(View.VISIBLE);
                } else {
                    noMessagesLayout.setVisibility(View.GONE);
                }
            }
            // Runs on the main thread after the rows are applied, so the jids leave convIDs only
            // once their refresh is done.
            convIDs.removeAll(chatJids);
            LordedexMeLog.d("LOG_SYNCHRONIZATION", "gids ->  postex " + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - start) + " _ " + chatJids.size());
        }
    }

   
}
