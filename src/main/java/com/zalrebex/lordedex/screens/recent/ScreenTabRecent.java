/*
 * Shows the recent-calls tab. Grouped recent calls are loaded on an application executor, filtered
 * by contact name, profile name or number, stripped of repeated numbers and handed to the adapter.
 * Search text is debounced by a CountDownTimer before each reload, while an empty query reloads
 * the full list at once. NotificationCenter observers and one broadcast receiver, set up in
 * onCreateView and removed in onDestroy, reload or patch rows on recent, contact, avatar and
 * conference-call events. A tap opens a conversation or a recent-info screen, and a long press
 * offers deleting the history or blocking the number.
 */
package com.zalrebex.lordedex.screens.recent;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.RecentAdapter;
import com.zalrebex.lordedex.interfaces.BaseClickListeners;
import com.zalrebex.lordedex.screens.BaseFragmentActivitySingle;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.enums.ConfCallCallBackType;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecentGroup;
import com.zalrebex.pinngleme.core.model.sms.ChannelInfoObject;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.utils.LordedexMeBreakablePredicate;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeListUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Fragment for the recent tab. It also serves as the adapter's row click listener through
 * BaseClickListeners, so taps and long presses arrive with a row position.
 */
public class ScreenTabRecent extends BaseScreen implements BaseClickListeners {

    private static final String TAG = ScreenTabRecent.class.getCanonicalName();
    /**
     * Built in onCreate, before any view exists, so the first load started there has somewhere to
     * deliver. It is given the progress views in onCreateView and is attached to the RecyclerView
     * in onActivityCreated.
     */
    private RecentAdapter mAdapter;

    private RelativeLayout progressLayout;
    private RelativeLayout circleProgressLayout;
    private ProgressBar progressBar;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    private View mainView;
    private LinearLayout noRecentLayout;
    private MenuItem mMenuItemDelete;
    /**
     * Holds the wanted enabled state of the clear-calls item. The menu may be inflated after a
     * load has finished, so onCreateOptionsMenu reapplies this value.
     */
    private boolean mIsClearCallsButtonEnabled = true;
    private MenuItem mMenuItemSearch;
    private TextView noRecentTitle;
    private TextView noRecentText;
    /**
     * Title text sizes for the empty state. Each is a pixel dimension divided by the screen
     * density, because setTextSize(float) reads its argument as sp; 36 px at density 2 becomes 18.
     */
    private float textSizeFound;
    private float textSizeRecent;
    private SearchView searchView;
    private BroadcastReceiver confCallCallBackReceiver = null;
    private BroadcastReceiver confCallJoinCallBackReceiver;
    /**
     * Query that the debounce timer runs. onFinish reads this field when the timer fires, not the
     * value captured when the timer was created.
     */
    private String oldKey = null;
    private RecyclerView recyclerView;
    /**
     * The list load currently in flight. A new call to updateAllRecentGroups cancels it if it is
     * running, and onDestroy cancels it.
     */
    private AsyncTask<Void, Void, List<LordedexMeRecentGroup>> updateAllRecents;
    private AsyncTask<Void, Void, List<LordedexMeRecentGroup>> updateMissedRecents;
    /**
     * Pending debounce timer for search. It is cancelled when a new query replaces it or when the
     * query is cleared.
     */
    private CountDownTimer searchCtTimer = null;

    /**
     * Sets the screen id and tab type that BaseScreen uses to identify this screen.
     */
    public ScreenTabRecent() {
        setScreenId(TAG);
        this.setScreenType(BaseScreen.SCREEN_TYPE.TAB_RECENT_T);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by an earlier inflation so that the recent menu is not added twice.
        if (menu.size() > 0) {
            menu.clear();
        }
        inflater.inflate(R.menu.tab_recent_menu, menu);
        mMenuItemDelete = menu.findItem(R.id.clear_calls);
        // The item may not have existed when the last load set the enabled state, so the stored
        // flag is applied here.
        mMenuItemDelete.setEnabled(mIsClearCallsButtonEnabled);
        mMenuItemSearch = menu.findItem(R.id.search_calls);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(android.content.Context.SEARCH_SERVICE);
        searchView = (SearchView) mMenuItemSearch.getActionView();
        // When the field loses focus while expanded, the search collapses and
        // filterRecentList(null) reloads the full list. Any other focus change logs a calls-search
        // analytics event.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && isSearchViewExpanded()) {
                    collapseSearchView();
                    filterRecentList(null);
                } else {
                    LordedexMeLog.d("KOCHAVA_ANALYTICS", "reecent search");
                    AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.SEARCH_ACTION.SEARCH_IN_CALLS);
                }
            }
        });
        SearchView.SearchAutoComplete autoCompleteTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        LinearLayout search_edit_frame = (LinearLayout) searchView.findViewById(R.id.search_edit_frame);
        // The left and right margins of the edit frame are zeroed and those params are put on the
        // text field. The padding on the next line is zeroed too, so the text starts flush with
        // the frame.
        if (search_edit_frame != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) search_edit_frame.getLayoutParams();
            params.setMargins(0, params.topMargin, 0, params.bottomMargin);
            autoCompleteTextView.setLayoutParams(params);
        }
        autoCompleteTextView.setPadding(0, autoCompleteTextView.getPaddingTop(), 0, autoCompleteTextView.getPaddingBottom());
        autoCompleteTextView.setTextColor(getResources().getColor(R.color.color_white));
        autoCompleteTextView.setHintTextColor(getResources().getColor(R.color.color_white_trans_9));
        autoCompleteTextView.setHint(R.string.search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling. Filtering
                // already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke goes through the debounce in filterRecentList rather than
                // starting a load directly.
                filterRecentList(newText);
                return false;
            }
        });
        // Binds the view to the hosting activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * A null or empty key cancels any pending timer and reloads every group at once, without
     * progress. Any other key that passes the check below is stored in oldKey and a fresh 300 ms
     * timer is started. For example, typing "a" and then "ab" within 300 ms cancels the timer for
     * "a", so only the "ab" load runs.
     */
    private void filterRecentList(String oldKeyA) {
        if (LordedexMeStringUtils.isNullOrEmpty(oldKeyA)) {
            if (searchCtTimer != null) {
                searchCtTimer.cancel();
            }
            updateAllRecentGroups(false, null);
            return;
        }
        if ((oldKey == null) || (oldKey != oldKeyA)) {
            oldKey = oldKeyA;
            if (searchCtTimer != null) {
                searchCtTimer.cancel();
            }
            // debounce the search by 300 ms
            searchCtTimer = new CountDownTimer(300L, 300L) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The search load passes showProgress true, but onPreExecute shows the spinner
                    // only while the query is empty.
                    updateAllRecentGroups(true, oldKey);
                }
            };
            searchCtTimer.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The confirmation only opens when the adapter has at least one row.
        if (id == R.id.clear_calls) {
            clearCallsClickFunctional();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new RecentAdapter(this, getActivity(), getActivity());
        // As an example, a dimension of 54 px at density 3 gives 18, which setTextSize then reads
        // as sp.
        textSizeRecent = getResources().getDimension(R.dimen.text_size_18sp) / getResources().getDisplayMetrics().density;
        textSizeFound = getResources().getDimension(R.dimen.header_text_size_sp) / getResources().getDisplayMetrics().density;
        // Starts the first load without a spinner. The view is not built yet, and onPostExecute
        // checks each view for null before touching it.
        updateAllRecentGroups(false, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment would never receive onCreateOptionsMenu, and search and
        // clear-calls would not appear.
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.screen_tab_recent, container, false);
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreateView() : 1");
        noRecentTitle = v.findViewById(R.id.no_recent_title);
        noRecentText = (TextView) v.findViewById(R.id.no_recent_text);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_tab_recent);
        recyclerView.setHasFixedSize(true);
        mainView = v.findViewById(R.id.recent_tab_main_layout);
        progressLayout = (RelativeLayout) v.findViewById(R.id.progress_layout);
        circleProgressLayout = (RelativeLayout) v.findViewById(R.id.circle_progress_layout);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        // Starts hidden. Only onPreExecute shows it, and only when progress is requested and the
        // search query is empty.
        progressLayout.setVisibility(View.GONE);
        mAdapter.setProgressLayout(progressLayout);
        mAdapter.setProgressBar(progressBar);
        mAdapter.setMainView(mainView);
        noRecentLayout = (LinearLayout) v.findViewById(R.id.no_recents_layout);
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreateView() : 2");
        setItemClickListener(itemClickListener);
        setItemLongClickListener(itemLongClickListener);
        // Handles avatar changes. The payload has to be an Intent, and its "jid" extra tells the
        // adapter which row to refresh; any other payload is ignored. Each lambda returns
        // Unit.INSTANCE because NotificationCenter takes Kotlin functions.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.UPDATE_AVATAR_BY_JID, it -> {
            Intent data = null;
            if (it instanceof Intent) {
                data = (Intent) it;
            }
            if (data == null) {
                return Unit.INSTANCE;
            }
            String jidAvatar = data.getStringExtra("jid");
            if (getAdapter() != null) {
                getAdapter().updateItem(jidAvatar);
            }
            return Unit.INSTANCE;
        });
        // Handles a changed recent call. The full list is reloaded in the background, and
        // notifyDataSetChanged redraws the current rows at once; the reloaded list reaches the
        // adapter later through updateList.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.UPDATE_RECENT_LIST_UI_KEY, it -> {
            Intent data = null;
            if (it instanceof Intent) {
                data = (Intent) it;
            }
            if (data == null) return Unit.INSTANCE;
            LordedexMeRecent mr = (LordedexMeRecent) data.getSerializableExtra("UPDATED_RECENT_CALL_OBJECT");
            LordedexMeLog.i(TAG, "recent update ___   _ " + new Gson().toJson(LordedexMeEngine.getInstance().getRecentService().getRecentHistory()));
            ScreenTabRecent.this.updateAllRecentGroups(false, null);
            getAdapter().notifyDataSetChanged();
            return Unit.INSTANCE;
        });
        // Handles contact changes. Rows are only redrawn, and no reload is started.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.UPDATE_CONTACT_LIST_UI_KEY, it -> {
            LordedexMeLog.i(TAG, "contct change recent update");
            getAdapter().notifyDataSetChanged();
            return Unit.INSTANCE;
        });
        // Handles the end of a call. The list is reloaded so the finished call shows up.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.FINISH_CALL_AFTER_END_CALL_MESSAGE, it -> {
            ScreenTabRecent.this.updateAllRecentGroups(false, null);
            getAdapter().notifyDataSetChanged();
            return Unit.INSTANCE;
        });
        // Handles a conference join result code, compared against ConfCallCallBackType ordinals.
        // RESULT_FAILED and JOIN_NOT_ALLOWED each show a message and mark that call's recent entry
        // as ended. ADD_MEMBER_LIMIT_OR_ALREADY_JOINED only shows a message, and other codes do
        // nothing.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.CONF_CALL_JOIN_CALL_BACK, it -> {
            Intent data = null;
            if (it instanceof Intent) {
                data = (Intent) it;
            }
            if (data == null) return Unit.INSTANCE;
            int havePermissionToJoin = data.getIntExtra("com.zalrebex.lordedex.CONF_CALL_RES_VALUE", 0);
            String callId = data.getStringExtra("com.zalrebex.lordedex.CONF_CALL_CALL_ID");
            if (havePermissionToJoin == ConfCallCallBackType.RESULT_FAILED.getOrdinal()) {
                showInfoMessage(R.string.conf_call_is_finished);
                updateRecentAfterFinishConfCall(callId);
            } else if (havePermissionToJoin == ConfCallCallBackType.ADD_MEMBER_LIMIT_OR_ALREADY_JOINED.getOrdinal()) {
                showInfoMessage(R.string.you_logined_from_another_device);
            } else if (havePermissionToJoin == ConfCallCallBackType.JOIN_NOT_ALLOWED.getOrdinal()) {
                showInfoMessage(R.string.this_user_is_already_added);
                updateRecentAfterFinishConfCall(callId);
            }
            return Unit.INSTANCE;
        });

        // Gets the same GID and availability data as the "updateConfCall" broadcast below, and
        // patches the same adapter row.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.FIRE_RECENT_FOR_UPDATE_AFTER_CONF_CALL_END, it -> {
            Intent value = null;
            if (it instanceof Intent) {
                value = (Intent) it;
            }
            if (value == null) {
                return Unit.INSTANCE;
            }
            String confGid = value.getStringExtra("GID");
            boolean isAvailable = value.getBooleanExtra("CONF_AVAILABLE", false);
            mAdapter.updateItemByGid(confGid, isAvailable);
            return Unit.INSTANCE;
        });

        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.UPDATE_IMAGE_CACHE_UI_KEY, it -> {
            LordedexMeLog.i(TAG, "contct change recent update");
            ScreenTabRecent.this.updateAllRecentGroups(false, null);
            getAdapter().notifyDataSetChanged();
            return Unit.INSTANCE;
        });

        // onCreateView runs again each time the view is recreated. Unregistering the earlier
        // receiver first keeps a single receiver registered on the activity.
        if (confCallEndReceiver != null) {
            getActivity().unregisterReceiver(confCallEndReceiver);
        }
        confCallEndReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String confGid = intent.getStringExtra("GID");
                boolean isAvailable = intent.getBooleanExtra("CONF_AVAILABLE", false);
                mAdapter.updateItemByGid(confGid, isAvailable);
            }
        };
        // The receiver is registered on the activity, not on the view, so it outlives view
        // recreation until onDestroy unregisters it.
        getActivity().registerReceiver(confCallEndReceiver, new IntentFilter("updateConfCall"));
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreateView() : 3");
        return v;
    }

    private BroadcastReceiver confCallEndReceiver;

    /**
     * A null or empty call id is ignored. Otherwise the stored recent with that session id is
     * marked as ended, saved, redrawn and reloaded; if no recent matches, nothing changes.
     */
    private void updateRecentAfterFinishConfCall(String callId) {
        if (callId == null || callId.isEmpty()) {
            return;
        }
        LordedexMeRecent pmr = getStorageService().getRecentItemBySessionId(callId);
        if (pmr != null) {
            pmr.setConfCallEndStatus(true);
            getStorageService().updateRecent(pmr);
            mAdapter.notifyDataSetChanged();
            updateAllRecentGroups(false, null);
        }
    }

    /**
     * Resets the stored missed-call count to 0 on every tap. If the row's number maps to a local
     * contact, a conversation starts. Otherwise the group is put both in MainLordedexMeActivity's
     * shared arguments and in the intent, and ScreenRecentInfo is shown.
     */
    private void onItemClickFunctional(int position) {

        LordedexMeRecentGroup recent = mAdapter.getItem(position);
        getConfigurationService().putInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);
        LordedexMeContact localContact = getContactService().getContactFromMap(mAdapter.getItem(position).getDisplayNumber());

        if (localContact != null) {
            startConversation(recent.getDisplayNumber(), "", localContact, false);
        } else {
            MainLordedexMeActivity.getArguments().putSerializable(LordedexMeConstants.RECENT_GROUP, recent);
            Intent newIntent = new Intent(LordedexMeMainApplication.getContext(), BaseFragmentActivitySingle.class);
            newIntent.putExtra(LordedexMeConstants.RECENT_GROUP, recent);
            getScreenService().showFragment(ScreenRecentInfo.class, newIntent, getActivity(), false);
        }
    }

    /**
     * The item count is read from the adapter, so it reflects the list currently shown,
     * search-filtered or not.
     */
    public void clearCallsClickFunctional() {
        int size = getAdapter().getItemCount();
        if (size > 0) {
            clearAllButtonAction();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Nested scrolling is only switched on from API 21, where the view supports it natively.
        if (Build.VERSION.SDK_INT >= 21) {
            recyclerView.setNestedScrollingEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout manager and adapter are set here rather than in onCreateView, once the
        // hosting activity exists.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
    }

    public void updateList(List<LordedexMeRecentGroup> call_list, boolean isMissed) {
        // Duplicates are removed in place, so the list from the load is the same one the adapter
        // receives.
        call_list = handleDuplicates(call_list);
        getAdapter().update(call_list);
    }

    /**
     * Walks from the end and removes an entry when any earlier entry has the same display number,
     * so the first occurrence is kept. Going backwards means a removal never shifts an index that
     * is still to be visited. For example, numbers [A, B, A, C, B]: i=4 B matches index 1 and
     * goes, C stays, i=2 A matches index 0 and goes, leaving [A, B, C].
     */
    private List<LordedexMeRecentGroup> handleDuplicates(List<LordedexMeRecentGroup> call_list) {
        for (int i = call_list.size() - 1; i >= 0; i--) {
            String number = call_list.get(i).getDisplayNumber();
            for (int j = i - 1; j >= 0; j--) {
                if (number.equals(call_list.get(j).getDisplayNumber())) {
                    call_list.remove(i);
                    break;
                }
            }
        }
        return call_list;
    }

    /**
     * Resolves the theme's listPreferredItemHeight and converts it to whole pixels with the
     * default display's metrics, truncating any fraction.
     */
    private int getListPreferredItemHeight() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getActivity().getTheme();
        theme.resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return (int) typedValue.getDimension(metrics);
    }

    public RecentAdapter getAdapter() {
        return mAdapter;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Cancels both loads with cancel(false). The running work is not interrupted, but AsyncTask
     * then skips onPostExecute, so no result reaches views that are gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(confCallEndReceiver);
        if (confCallJoinCallBackReceiver != null) {
            getActivity().unregisterReceiver(confCallJoinCallBackReceiver);
        }
        // Drops every observer this screen added, including the channel-info one if it is still
        // registered.
        NotificationCenter.INSTANCE.removeObserver(this);
        LordedexMeLog.i(TAG, "!!! onPause");
        if (updateAllRecents != null) {
            updateAllRecents.cancel(false);
        }
        if (updateMissedRecents != null) {
            updateMissedRecents.cancel(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Registers a one-shot channel-info observer. A flag of "0" shows an alert whose text depends
     * on whether the room name contains the current username. A flag of "1" opens the call dialog
     * for the group the adapter holds as selected, using its channel number.
     */
    public void registerChannelInfoReceiver() {
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.SEND_CHANNEL_INFO_BROADCAST, it -> {
            ChannelInfoObject channelInfoObject = getMessagingService().getChannelInfoObject();
            if (channelInfoObject != null) {
                String is_due_call = channelInfoObject.getIsdue_call();
                String room_name = channelInfoObject.getRoomName();
                // A null flag returns without unregistering, so the observer waits for the next
                // broadcast. The same happens when there is no channel info at all.
                if (is_due_call == null) {
                    return Unit.INSTANCE;
                }
                switch (is_due_call) {
                    case "0":
                        if (room_name.contains(getUsername())) {
                            AlertDialogUtils.showAlertWithMessage(getContext(), R.string.cannot_call_to_follower_txt, true);
                        } else {
                            AlertDialogUtils.showAlertWithMessage(getContext(), R.string.cannot_call_to_owner_txt, true);
                        }
                        break;
                    case "1": {
                        LordedexMeRecentGroup recentGroup = mAdapter.getrGroup();
                        callOutAlertDialo(progressLayout, null, null, true, recentGroup.getChannelNumber(), recentGroup);
                        break;
                    }
                }
                // Runs for any non-null flag, including values other than "0" and "1", so the
                // observer fires at most once per registration.
                unRegisterChannelInfoReceiver();
            }
            return Unit.INSTANCE;
        });
    }

    private void unRegisterChannelInfoReceiver() {
        // Drops only the channel info observer; the screen's others stay until onDestroy.
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.SEND_CHANNEL_INFO_BROADCAST);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stores the flag before touching the item. A menu inflated later then picks it up in
     * onCreateOptionsMenu.
     */
    private void MenuItemEnability(MenuItem menuItem, boolean isEnabled) {
        mIsClearCallsButtonEnabled = isEnabled;
        if (menuItem != null) {
            menuItem.setEnabled(isEnabled);
        }
    }

    /**
     * Loads all groups off the main thread, filters them by key, restores conference end status
     * and then updates the views. A null key keeps every group that has a display number.
     * Otherwise a group is kept if the key, ignoring case, appears in the local contact name, in
     * the profile first or last name, or in the number. For example, key "an" keeps a group whose
     * contact is "Dana".
     */
    public void updateAllRecentGroups(final boolean showProgress, final String key) {
        LordedexMeLog.d(TAG, "UPDATE_ALL_RECENTS");
        // Only a task in the RUNNING state is cancelled, and with interruption; a task that is
        // still pending is left alone. The new task runs on the application's executor, not on
        // AsyncTask's default serial one.
        if (updateAllRecents != null && updateAllRecents.getStatus() == AsyncTask.Status.RUNNING) {
            updateAllRecents.cancel(true);
        }
        updateAllRecents = new AsyncTask<Void, Void, List<LordedexMeRecentGroup>>() {
            @Override
            protected void onPreExecute() {
                if (showProgress) {
                    if (searchView != null) {
                        if ((searchView.getQuery() != null) && (searchView.getQuery().length() == 0) && (progressLayout != null)) {
                            progressLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            protected List<LordedexMeRecentGroup> doInBackground(Void... sUrl) {
                long t1 = System.currentTimeMillis();
                final List<LordedexMeRecentGroup> list = getRecentService().getRecentGroupList(false);
                // Checked after the storage query. If the screen was destroyed or detached, or the
                // task cancelled, null is returned, and onPostExecute treats that as a bailout.
                if ((ScreenTabRecent.this.isDestroyed()) || (ScreenTabRecent.this.isDetached()) || (isCancelled())) {
                    return null;
                }
                LordedexMeLog.i(TAG, "search time db=" + (System.currentTimeMillis() - t1));
                long t2 = System.currentTimeMillis();
                List<LordedexMeRecentGroup> reList = LordedexMeListUtils.filterBreakable(list, new LordedexMeBreakablePredicate<LordedexMeRecentGroup>() {
                    @Override
                    public int apply(LordedexMeRecentGroup type) {
                        // The predicate returns -1 when the screen is gone or the task is
                        // cancelled, 1 for a match and 0 otherwise. filterBreakable receives these
                        // codes. A group with a null display number always gets 0.
                        if ((ScreenTabRecent.this.isDestroyed()) || (ScreenTabRecent.this.isDetached()) || (isCancelled())) {
                            return -1;
                        }
                        if (type.getDisplayNumber() != null) {
                            LordedexMeContact localContact = getContactService().getContactFromMap(type.getDisplayNumber());
                            if ((localContact != null) && (localContact.getName() != null)) {
                                if ((key == null) || localContact.getName().toLowerCase().contains(key.toLowerCase())) {
                                    return 1;
                                }
                            }
                            Profile profile = getLordedexMeProfileService().getProfileFromMap(type.getDisplayNumber());
                            if (profile != null) {
                                String name = profile.getFirstName();
                                String lastName = profile.getLastName();
                                // Profile names are checked only when both parts are non-null. A
                                // profile with either part missing falls through to the number
                                // check.
                                if ((name != null) && (lastName != null)) {
                                    if ((key == null) || name.toLowerCase().contains(key.toLowerCase()) || lastName.toLowerCase().contains(key.toLowerCase())) {
                                        return 1;
                                    }
                                }
                            }
                            if ((key == null) || type.getDisplayNumber().toLowerCase().contains(key.toLowerCase())) {
                                return 1;
                            }
                        }
                        return 0;
                    }
                });
                LordedexMeLog.i(TAG, "search time list=" + (System.currentTimeMillis() - t2));
                // Each kept group takes its conference end status from the unfinished recent that
                // matches its conference jid. Groups with no match keep the status they already
                // had.
                for (LordedexMeRecentGroup pmrG : reList) {
                    LordedexMeRecent pr = getStorageService().getUnfinishedRecentByNumber(pmrG.getConfCallJid());
                    if (pr != null) {
                        pmrG.setConfCallEndStatus(pr.isConfCallEndStatus());
                    }
                }
                return reList;
            }

            protected void onPostExecute(List<LordedexMeRecentGroup> list) {
                // Hides a spinner that may have been shown, without touching the list, so a
                // cancelled or stale load leaves the rows as they were.
                if ((ScreenTabRecent.this.isDestroyed()) || (ScreenTabRecent.this.isDetached()) || (isCancelled()) || (list == null)) {
                    if (progressLayout != null) {
                        if (progressLayout.getVisibility() == View.VISIBLE) {
                            progressLayout.setVisibility(View.GONE);
                        }
                    }
                    return;
                }
                {
                    if (list.size() == 0) {
                        if (noRecentLayout != null) {
                            noRecentLayout.setVisibility(View.VISIBLE);
                        }
                        // With no key the empty state means the history is empty. With a key it
                        // means the search found nothing, and the hint text is hidden.
                        if (LordedexMeStringUtils.isNullOrEmpty(key)) {
                            noRecentText.setVisibility(View.VISIBLE);
                            noRecentText.setText(R.string.no_recent_text);
                            noRecentResultActions();
                        } else {
                            noRecentText.setVisibility(View.GONE);
                            noFoundRecentResultActions();
                        }
                    } else {
                        if (noRecentLayout != null) {
                            noRecentLayout.setVisibility(View.GONE);
                        }
                    }
                    updateList(list, true);
                    // Clear-calls is enabled only when this result has rows. A search with no
                    // matches also disables it.
                    MenuItemEnability(mMenuItemDelete, (list.size() >= 1 ? true : false));
                    if (progressLayout != null) {
                        progressLayout.setVisibility(View.GONE);
                    }
                }
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }

    /**
     * Styles the empty-state title for a search that found nothing, using the smaller header size
     * worked out in onCreate.
     */
    private void noFoundRecentResultActions() {
        noRecentTitle.setText(R.string.no_found_results);
        noRecentTitle.setTextColor(getResources().getColor(R.color.bef_text_color_trans_6));
        noRecentTitle.setTextSize(textSizeFound);
    }

    /**
     * Styles the empty-state title for an empty history, using the 18sp size worked out in
     * onCreate.
     */
    private void noRecentResultActions() {
        noRecentTitle.setText(R.string.no_recent_title);
        noRecentTitle.setTextColor(getResources().getColor(R.color.color_black_text_color));
        noRecentTitle.setTextSize(textSizeRecent);
    }

    /**
     * Asks for confirmation first. Delete removes every recent, reloads, notifies the badge
     * observers and disables clear-calls. Cancel does nothing beyond the dialog's own dismissal.
     */
    private void clearAllButtonAction() {
        AlertDialogUtils.getAlertDialog(getActivity())
                .setTitle(R.string.delete_all)
                .setMessage(R.string.clear_history)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getRecentService().removeAll();
                        updateAllRecentGroups(false, null);
                        LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_RECENT_BADGE, "com.zalrebex.lordedex.ScreenRecent.badge", null);
                        MenuItemEnability(mMenuItemDelete, false);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Works out a display name and a contact for the row. A conference row uses the conversation
     * found by its display number, taking the group's name and the conversation's contact. Any
     * other row uses the local contact's name, or else a name built from the profile and the
     * number.
     */
    private void longClickAction(int position) {
        LordedexMeRecentGroup recentGroup = getAdapter().getItem(position);
        String name = "";
        LordedexMeContact contact = null;
        if (recentGroup.getConfCallJid() != null) {
            LordedexMeConversation contactNumber = Engine.getInstance().getStorageService().getConversationItemByChat(recentGroup.getDisplayNumber());
            if (contactNumber != null) {
                name = contactNumber.getLordedexMeGroup().getFiledName();
                contact = contactNumber.getLordedexMeContact();
            }
        } else {
            contact = Engine.getInstance().getContactService().getContactFromMap(recentGroup.getDisplayNumber());
            if (contact != null) {
                name = contact.getName();
            } else {
                Profile localContactProfile = Engine.getInstance().getLordedexMeProfileService().getProfileFromMap(recentGroup.getDisplayNumber());
                name = LordedexMeProfileServiceImpl.setNameByProfile(localContactProfile, recentGroup.getDisplayNumber());
            }
        }
        // Both branches give the contact a single-number list holding the row's display number, so
        // a later block covers only that number.
        if (contact == null) {
            contact = new LordedexMeContact();
            ArrayList<LordedexMeNumber> listContactNum = new ArrayList<>();
            LordedexMeNumber localNumber = new LordedexMeNumber();
            localNumber.setNumber(recentGroup.getDisplayNumber());
            listContactNum.add(localNumber);
            contact.setNumbers(listContactNum);
        } else {
            ArrayList<LordedexMeNumber> listContactNum = new ArrayList<>();
            LordedexMeNumber localNumber = new LordedexMeNumber();
            localNumber.setNumber(recentGroup.getDisplayNumber());
            listContactNum.add(localNumber);
            contact.setNumbers(listContactNum);
        }
        // The dialog is added only while the fragment is attached to a manager.
        // commitAllowingStateLoss lets it be added even after the activity has saved its state.
        if (getFragmentManager() != null) {
            final String finalName = name;
            final LordedexMeContact finalContact = contact;
            DeleteOptionsDialog deleteOptionsDialog = DeleteOptionsDialog.newInstance().setNumber(recentGroup.getDisplayNumber()).setDeleteCallHistoryListener(view -> deleteCallHistory(recentGroup, finalName)).setBlockThisContactListener(view -> blockContact(finalContact));
            getChildFragmentManager().beginTransaction().add(deleteOptionsDialog, "DeleteOptionsDialog").commitAllowingStateLoss();
        }
    }

    /**
     * Each number is converted to E.164 without the plus, using the current zip code, and numbers
     * that fail to convert are skipped. A null contact gives an empty list. The base blockContact
     * call shows the circle progress, and the list is then reloaded.
     */
    public void blockContact(LordedexMeContact lordedexMeContact) {
        List<String> numberList = new ArrayList<String>();
        if (lordedexMeContact != null) {
            String zipCode = LordedexMeEngineUtils.getZipCode();
            for (int i = 0; i < lordedexMeContact.getNumbers().size(); i++) {
                String number = LordedexMeEngineUtils.getE164WithoutPlus(lordedexMeContact.getNumbers().get(i).getNumber(), zipCode, false);
                if (number != null) {
                    numberList.add(number);
                }
            }
        }
        blockContact(numberList, circleProgressLayout, null);
        updateAllRecentGroups(true, null);
    }

    /**
     * Asks for confirmation, with the row's name as the dialog title, before deleting that group's
     * history.
     */
    private void deleteCallHistory(final LordedexMeRecentGroup recentGroup, String name) {
        AlertDialogUtils.getAlertDialog(getActivity())
                .setTitle(name)
                .setMessage(R.string.delete_all_numbers)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCallHistory(recentGroup);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Entry point from BaseScreen that takes only a number. It wraps the number in a group with no
     * channel or conference jid, so the removal takes the E.164 path below.
     */
    @Override
    protected void deleteCallHistory(String num) {
        LordedexMeRecentGroup recentGroup = new LordedexMeRecentGroup();
        recentGroup.setDisplayNumber(num);
        deleteCallHistory(recentGroup);
    }

    /**
     * Plain numbers are normalised to E.164 with the plus before removal. Channel and conference
     * groups are removed by their raw display number instead. The list is then reloaded with
     * progress.
     */
    private void deleteCallHistory(LordedexMeRecentGroup recentGroup) {
        if (recentGroup.getChannelJid() == null && recentGroup.getConfCallJid() == null) {
            getRecentService().removeRecent(LordedexMeEngineUtils.getE164(recentGroup.getDisplayNumber(), LordedexMeEngineUtils.getZipCode(), true));
        } else {
            getRecentService().removeRecent(recentGroup.getDisplayNumber());
        }
        updateAllRecentGroups(true, null);
    }

    /**
     * Returns false until the menu has been created, since the search item is null before then.
     */
    public boolean isSearchViewExpanded() {
        if ((mMenuItemSearch == null) || (!MenuItemCompat.isActionViewExpanded(mMenuItemSearch))) {
            return false;
        }
        return true;
    }

    /**
     * Collapses the search and resets its show-as-action flags. Returns false when the menu does
     * not exist yet.
     */
    public boolean collapseSearchView() {
        if (mMenuItemSearch != null) {
            MenuItemCompat.collapseActionView(mMenuItemSearch);
            MenuItemCompat.setShowAsAction(mMenuItemSearch, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            return true;
        }
        return false;
    }

    @Override
    public void OnClickListener(View v, int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1) for a row being removed, are
        // ignored.
        if (position < 0) {
            return;
        }
        onItemClickFunctional(position);
    }

    @Override
    public void OnLongClickListener(View v, int position) {
        // The position goes straight to longClickAction with no check.
        longClickAction(position);
    }
}
