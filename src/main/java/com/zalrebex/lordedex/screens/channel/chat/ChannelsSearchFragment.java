/*
 * Shows a grid of top public channels, paged by offset and limit and split into free (request
 * version 2) and paid (version 3) lists, and swaps it for a grid of name-search results while the
 * action-bar search field holds text. Requests go out through the messaging service. One
 * SEND_COMPLETE_BROADCAST receiver reads both the search result and the top-channel result back
 * from that service and fills the matching adapter. Two broadcast receivers and a
 * NotificationCenter observer pass avatar changes to activeAdapter. All of them are registered in
 * onCreateView and removed in onDestroyView. Tapping a card makes sure a local conversation exists
 * for the channel, then opens its info screen.
 */
package com.zalrebex.lordedex.screens.channel.chat;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.ChannelsSearchAdapter;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.ImageCompressorBitmap;
import com.zalrebex.lordedex.utils.RecyclerViewClickListener;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.country.CountryCodes;
import com.zalrebex.pinngleme.core.model.sms.ChannelSearchObject;
import com.zalrebex.pinngleme.core.model.sms.ChannelSearchTopObject;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class ChannelsSearchFragment extends BaseScreen {

    private static final String TAG = ChannelsSearchFragment.class.getCanonicalName();

    /**
     * Backs the top-channel grid. Pages are appended to it, and it is cleared whenever the
     * free/paid filter changes or search mode starts.
     */
    private ChannelsSearchAdapter mChannelsAdapter;
    /**
     * Backs the search-result grid. Each matching search response replaces its whole contents.
     */
    private ChannelsSearchAdapter mChannelsAdapterSearch;
    private RecyclerView mChannelsListTop;
    private RecyclerView mChannelsListSearch;
    /**
     * Target for avatar refreshes. Each avatar handler does nothing while this is null.
     */
    public ChannelsSearchAdapter activeAdapter;
    private RelativeLayout mFeaturedTextLayout;
    private View mNorResultsLayout;
    private RadioGroup freeNonFreeRadioGrp;
    private RecyclerViewClickListener listenerTop;
    private RecyclerViewClickListener listenerSearch;
    /**
     * Latest query text. The search receiver applies a result only when the result's key equals
     * this.
     */
    private String mSearchText;
    private BroadcastReceiver channelAvatarReceiver;
    private BroadcastReceiver channelAvatarReceiver1;
    private BroadcastReceiver mChannelSearchCompleteReceiver;
    /**
     * Page size for top-channel requests. It is recomputed from the screen height in onCreateView,
     * so the initial 1 is never sent.
     */
    private int limit = 1;
    /**
     * Start index of the next top-channel page. The scroll listener advances it by limit, and a
     * filter change or empty query resets it to 0.
     */
    private int offset = 0;
    /**
     * 2 requests free channels and 3 paid ones. The receiver also uses this value to set each
     * returned item's paid flag.
     */
    private int reqVersion = 2;
    /**
     * Overwritten in onCreateView by the network country or the configured identity country.
     */
    private String countryCode = "ru";
    /**
     * Blocks another page request until the receiver has appended the previous page.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LordedexMeLog.i(TAG, "OnCreateView");
        View transitionsContainer = inflater.inflate(R.layout.channel_search_fragment, container, false);

        Bundle arg = getArguments();
        // The menu is shown when there are no arguments or the key is absent. Otherwise the stored
        // boolean decides.
        boolean hasOptionsMenu = arg == null || !arg.containsKey("com.zalrebex.lordedex.HAS_OPTIONS_MENU") ? true : arg.getBoolean("com.zalrebex.lordedex.HAS_OPTIONS_MENU", true);
        setHasOptionsMenu(hasOptionsMenu);

        Display display = LordedexMeApplication.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = getResources().getDisplayMetrics().density;
        // Screen height in dp, used to size a page. Example: 1920 px at density 3 gives 640 dp.
        float dpHeight = metrics.heightPixels / density;

        mFeaturedTextLayout = transitionsContainer.findViewById(R.id.featured_text_layout);
        mNorResultsLayout = transitionsContainer.findViewById(R.id.no_results_layout);
        freeNonFreeRadioGrp = transitionsContainer.findViewById(R.id.free_nonfree_radiogrp);

        mChannelsListTop = transitionsContainer.findViewById(R.id.channel_search_list_cards_DB);
        // Fixed size and a 20-view cache keep the grid from re-laying out and rebinding while
        // pages are appended.
        mChannelsListTop.setHasFixedSize(true);
        mChannelsListTop.setItemViewCacheSize(20);
        mChannelsListTop.setDrawingCacheEnabled(true);
        mChannelsListTop.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        mChannelsListSearch = transitionsContainer.findViewById(R.id.channel_search_list_cards_search);
        mChannelsListSearch.setHasFixedSize(true);
        mChannelsListSearch.setItemViewCacheSize(20);
        mChannelsListSearch.setDrawingCacheEnabled(true);
        mChannelsListSearch.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Both card listeners must be assigned before the adapters are built below, because each
        // adapter is given its listener at construction.
        listenerTop = (view, position) -> {
            // A negative position means the clicked view no longer maps to an item, so the click
            // is ignored.
            if (position < 0) {
                return;
            }

            if (!getSignalingService().isRegistered()) {
                showCustomAlert(R.string.not_connected);
                return;
            }

            // The conversation is created or updated before the info screen opens, so the screen
            // can find it in storage by room name.
            ChannelSearchObject chanObj = mChannelsAdapter.getItem(position);
            createConversation(chanObj);
            Intent intent = new Intent(getActivity(), PublicChannelInfoScreen.class);
            intent.putExtra("com.zalrebex.lordedex.CHANNEL_INFO_ROOM_NAME", chanObj.getName());
            intent.putExtra("com.zalrebex.lordedex.CHANNEL_INFO_SUBJECT", chanObj.getSubject());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(intent);
        };

        listenerSearch = (view, position) -> {
            if (!getSignalingService().isRegistered()) {
                showCustomAlert(R.string.not_connected);
                return;
            }

            if (position < 0) {
                return;
            }

            ChannelSearchObject chanObj = mChannelsAdapterSearch.getItem(position);
            createConversation(chanObj);
            Intent intent = new Intent(getActivity(), PublicChannelInfoScreen.class);
            intent.putExtra("com.zalrebex.lordedex.CHANNEL_INFO_ROOM_NAME", chanObj.getName());
            intent.putExtra("com.zalrebex.lordedex.CHANNEL_INFO_SUBJECT", chanObj.getSubject());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(intent);
        };

        // Creates both avatar receivers and registers the second one. The first is registered on
        // the next line. onDestroyView unregisters both, so both registrations must happen here.
        initReceiversAvatar();
        getActivity().registerReceiver(channelAvatarReceiver , new IntentFilter("com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM_AVA"));
        // Third avatar path, through the app's notification center. It ignores any action except
        // the room-avatar change and reads the room id extra. The lambda must return Unit.INSTANCE
        // because the observer is a Kotlin function type.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.GROUP_CHAT, data -> {
            if (data instanceof Intent) {
                Intent intent = (Intent) data;
                if (!intent.getAction().equals("com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM_AVA")) {
                    return Unit.INSTANCE;
                }
                Bundle bundle = intent.getExtras();
                String channelName = bundle.getString("com.zalrebex.lordedex.GROUP_CHAT_ROOMID");
                if (activeAdapter != null)
                    ImageCompressorBitmap.compressImgAddToAdapter(channelName, activeAdapter);

            }

            return Unit.INSTANCE;
        });

        initAdapterSearch(2);
        // page size from the screen height in dp, about 165dp per row of two cards
        limit = (int) (dpHeight / 165 * 2);
        reqVersion = 2;
        offset = 0;

        TelephonyManager mTelephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Uses the network's ISO country. If that is empty, it maps the configured country name to
        // a code and lowercases it.
        countryCode = mTelephonyManager.getNetworkCountryIso();
        if (countryCode == null || countryCode.isEmpty()) {
            String countryName = Engine.getInstance().getConfigurationService().getString("IDENTITY_COUNTRY_NAME.com.beint.lordedex.core.c.b", "");
            countryCode = CountryCodes.getInstance().getCode(countryName).toLowerCase();
        }

        // The first request is sent before the top adapter exists. The response arrives later by
        // broadcast, once initAdapterTopChannel and the receiver registration below have run.
        limit = limit * 2;
        loadTopChannels(offset, limit, reqVersion, countryCode);

        // The free button is checked before the change listener is attached, so this selection
        // does not send a second request.
        freeNonFreeRadioGrp.check(R.id.free_channel_radio);
        initAdapterTopChannel(2);

        freeNonFreeRadioGrp.setOnCheckedChangeListener((group, checkedId) -> {
            // -1 means the selection was cleared. No request is sent in that case.
            if (checkedId != -1) {
                if (checkedId == R.id.free_channel_radio) {
                    reqVersion = 2;
                    offset = 0;
                    // Each switch restarts paging from offset 0 with an empty list, so free and
                    // paid items never mix.
                    mChannelsAdapter.clear();
                    loadTopChannels(offset, limit, reqVersion, countryCode);
                } else if (checkedId == R.id.nonfree_channel_radio) {
                    reqVersion = 3;
                    offset = 0;
                    mChannelsAdapter.clear();
                    loadTopChannels(offset, limit, reqVersion, countryCode);
                }
            }
        });

        mChannelSearchCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LordedexMeLog.d("SEARCH_GET", "onReceive: receive");
                // Stale responses for an earlier query are dropped, because only a key equal to
                // the current text is applied. A null list leaves the grid and placeholders as
                // they were.
                if (getMessagingService().getChannelSearchResult().getSearchKey().equals(mSearchText)) {
                    List<ChannelSearchObject> list = getMessagingService().getChannelSearchResult().getChannelSearchObjectList();
                    if (list != null) {
                        mChannelsAdapterSearch.clear();
                        if (list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                // The adapter uses stable ids, so each result gets its list index
                                // as a unique id.
                                list.get(i).setId(i);
                                LordedexMeLog.d("SEARCH_GET", "onReceive: " + list.get(i).getJidName());
                            }
                            mChannelsAdapterSearch.setData(list);
                            mChannelsAdapterSearch.notifyDataSetChanged();
                        }
                        if (list.isEmpty()) {
                            showNoResultLayout();
                        } else {
                            hideResultHolders();
                        }
                    }
                }

                // The same broadcast also carries top-channel pages, so this block runs on every
                // broadcast, whether or not a search result matched.
                if (getMessagingService().getTopChannelSearchResult() != null) {
                    ArrayList<ChannelSearchTopObject> tempList2 = new ArrayList<>();
                    tempList2.clear();
                    ArrayList<ChannelSearchTopObject> list = getMessagingService().getTopChannelSearchResult().getChannelSearchTopObjectList();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            LordedexMeLog.d("TOP_CHANNELS", "Result name:" + list.get(i).getSubject() + " | id: " + list.get(i).getName() + " | followers: " + list.get(i).getFollowers());
                        }
                        // New ids continue after the current count. Example: an empty adapter
                        // gives 0 to 13 for 14 items. With 14 items already present, the next page
                        // gets 15 to 28.
                        int idStart = mChannelsAdapter.getItemCount();
                        if (idStart > 0) {
                            idStart = idStart + 1;
                        }


                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setId(idStart);
                            // The paid flag follows the filter in force when the response arrives,
                            // not when the request was sent.
                            if (reqVersion == 2) {
                                list.get(i).setPaid(false);
                            }
                            if (reqVersion == 3) {
                                list.get(i).setPaid(true);
                            }
                            idStart = idStart + 1;
                        }
                        // Clearing the flag lets the scroll listener request the next page.
                        loading = false;
                        mChannelsAdapter.addNewItems(list);
                        // The range starts where the new items begin. Example: 14 items added to
                        // 14 existing gives a start of 14 and a count of 14.
                        mChannelsAdapter.notifyItemRangeInserted(mChannelsAdapter.getItemCount() - list.size(), list.size());
                        // The stored top result is reset after it is appended, so a later
                        // broadcast does not append the same page again.
                        getMessagingService().getTopChannelSearchResult().setChannelSearchTopObject(null);
                    }
                }
            }
        };

        getActivity().registerReceiver(mChannelSearchCompleteReceiver, new IntentFilter("com.zalrebex.lordedex.SEND_COMPLETE_BROADCAST"));

        return transitionsContainer;
    }


    /**
     * Sends offset, limit and version as strings. The reply comes back asynchronously through
     * mChannelSearchCompleteReceiver.
     */
    private void loadTopChannels(int offs, int lim, int req, String country) {
        Log.v("TOP_CHANNELS", "offset: " + offset);
        getMessagingService().sendGetTopChannels(String.valueOf(offs), String.valueOf(lim), String.valueOf(req), country);
    }

    /**
     * Builds the top grid with col columns, its adapter and an infinite-scroll listener that pages
     * by limit. mChannelsAdapter is assigned here, and the receiver and filter listener depend on
     * it.
     */
    private void initAdapterTopChannel(int col) {
        final GridLayoutManager recyclerViewLayoutManager = new GridLayoutManager(getActivity(), col);
        recyclerViewLayoutManager.supportsPredictiveItemAnimations();
        mChannelsAdapter = new ChannelsSearchAdapter(listenerTop, this, true);
        mChannelsAdapter.setHasStableIds(true);
        mChannelsListTop.setSaveEnabled(true);
        mChannelsListTop.setLayoutManager(recyclerViewLayoutManager);
        mChannelsListTop.setAdapter(mChannelsAdapter);
        loading = false;

        mChannelsListTop.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // A new page loads once the last visible item is within limit + 1 of the end.
                // Example: 28 items with limit 14 triggers at position 13. With 14 items the
                // threshold is -1, so any scroll state change loads a page.
                if (recyclerViewLayoutManager.findLastVisibleItemPosition() >= mChannelsAdapter.getItemCount() - limit - 1) {
                    if (!loading) {
                        loading = true;
                        // The offset moves by a whole page before the request, so the next
                        // response is appended after the items already shown.
                        offset += limit;
                        loadTopChannels(offset, limit, reqVersion, countryCode);
                    }
                }
            }
        });
    }

    /**
     * Same grid setup for search results, but with no paging listener. Each search returns its
     * full list in one response.
     */
    private void initAdapterSearch(int col) {
        final GridLayoutManager recyclerViewLayoutManager = new GridLayoutManager(getActivity(), col);
        recyclerViewLayoutManager.supportsPredictiveItemAnimations();
        mChannelsAdapterSearch = new ChannelsSearchAdapter(listenerSearch, this, false);
        mChannelsAdapterSearch.setHasStableIds(true);
        mChannelsListSearch.setSaveEnabled(true);
        mChannelsListSearch.setLayoutManager(recyclerViewLayoutManager);
        mChannelsListSearch.setAdapter(mChannelsAdapterSearch);
    }

    /**
     * Shows the no-results placeholder. It also empties the top-channel list, which is hidden
     * while a query is active.
     */
    public void showNoResultLayout() {
        LordedexMeLog.d(TAG, "BUG no rezult test here, showNoResultLayout");
        mFeaturedTextLayout.setVisibility(View.INVISIBLE);
        mNorResultsLayout.setVisibility(View.VISIBLE);
        mChannelsAdapter.clear();
    }

    public void showFeauturedLayout() {
        LordedexMeLog.d(TAG, "BUG no rezult test here, showFeauturedLayout");
        mFeaturedTextLayout.setVisibility(View.VISIBLE);
        mNorResultsLayout.setVisibility(View.INVISIBLE);
    }

    public void hideResultHolders() {
        LordedexMeLog.d(TAG, "BUG no rezult test here, hideResultHolders");
        mFeaturedTextLayout.setVisibility(View.INVISIBLE);
        mNorResultsLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Looks up the conversation by channel name. If none exists, it creates one, marks the group
     * INFO_NEEDED, stores the subject as its name and sets the info flag to true unless the
     * conversation jid contains the current username. For an existing conversation, only the
     * username case is rewritten (flag false) and saved. The stored conversation is returned.
     */
    private LordedexMeConversation createConversation(ChannelSearchObject chanObj) {
        LordedexMeConversation conversation = getStorageService().getConversationItemByChat(chanObj.getName());
        if (conversation == null) {
            conversation = getStorageService().createOrGetConversationForGroup(chanObj.getName());
            conversation.getLordedexMeGroup().addToStateSet(LordedexMeGroup.GroupState.INFO_NEEDED);
            conversation.getLordedexMeGroup().setFiledName(chanObj.getSubject());
            if (conversation.getConversationJid().contains(getUsername())) {
                conversation.setInfo(false);
            } else {
                conversation.setInfo(true);
            }

            getStorageService().updateLordedexMeConversation(conversation);
        } else {
            if (conversation.getConversationJid().contains(getUsername())) {
                conversation.setInfo(false);
                getStorageService().updateLordedexMeConversation(conversation);
            }
        }
        return conversation;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.channel_search_menu, menu);
        SearchManager manager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchViewMenuItem = menu.findItem(R.id.search);
        SearchView searchViewAndroidActionBar = (SearchView) searchViewMenuItem.getActionView();

        SearchView.SearchAutoComplete searchAutoComplete = searchViewAndroidActionBar.findViewById(R.id.search_src_text);
        LinearLayout search_edit_frame = searchViewAndroidActionBar.findViewById(R.id.search_edit_frame);
        if (search_edit_frame != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) search_edit_frame.getLayoutParams();
            // The edit frame's own LayoutParams object, with side margins zeroed, is set on the
            // text field.
            params.setMargins(0, params.topMargin, 0, params.bottomMargin);
            searchAutoComplete.setLayoutParams(params);
        }
        searchAutoComplete.setPadding(0, searchAutoComplete.getPaddingTop(), 0, searchAutoComplete.getPaddingBottom());
        searchAutoComplete.setTextColor(getResources().getColor(R.color.color_white));
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.color_white_trans_9));
        searchAutoComplete.setHint(R.string.search);
        searchAutoComplete.setSelected(false);
        searchViewAndroidActionBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling. Searching
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every keystroke. Each non-empty text sends a new request, and the
                // receiver keeps only the response whose key matches the latest text.
                mSearchText = newText;
                LordedexMeLog.d("SEARCH_CHAN", "START new:" + newText);
                LordedexMeLog.d("SEARCH_CHAN", "START mSearch:" + mSearchText);

                if (Engine.getInstance().getNetworkService().isOnline()) {
                    LordedexMeLog.d("SEARCH_CHAN", "ONLINE");
                    // An empty query returns to top-channel mode: search results are cleared, the
                    // top grid and filter are shown, and the list reloads as free channels from
                    // offset 0.
                    if (LordedexMeStringUtils.isNullOrEmpty(mSearchText)) {
                        showFeauturedLayout();
                        mChannelsAdapterSearch.clear();
                        mChannelsListSearch.setVisibility(View.INVISIBLE);
                        mChannelsListTop.setVisibility(View.VISIBLE);
                        freeNonFreeRadioGrp.setVisibility(View.VISIBLE);
                        // check() on the button that is already checked fires no change event, so
                        // the free list is reloaded here by hand. If paid was selected, check()
                        // below fires the listener, and that reload happens there instead.
                        if (freeNonFreeRadioGrp.getCheckedRadioButtonId() == R.id.free_channel_radio) {
                            reqVersion = 2;
                            offset = 0;
                            mChannelsAdapter.clear();
                            loadTopChannels(offset, limit, reqVersion, countryCode);
                        }
                        freeNonFreeRadioGrp.check(R.id.free_channel_radio);
                        LordedexMeLog.d("SEARCH_CHAN", "START 2");
                    } else {
                        if (mChannelsListSearch == null) {
                            initAdapterSearch(2);
                        }
                        // Leaving search mode later reloads the top list from offset 0, so it is
                        // simply emptied here.
                        mChannelsAdapter.clear();
                        mChannelsListTop.setVisibility(View.INVISIBLE);
                        freeNonFreeRadioGrp.setVisibility(View.INVISIBLE);
                        mChannelsListSearch.setVisibility(View.VISIBLE);
                        LordedexMeLog.d("SEARCH_CHAN", "search");
                        getMessagingService().sendGetChannels(mSearchText);
                    }
                } else {
                    LordedexMeLog.d("SEARCH_CHAN", "START 3");
                    showFeauturedLayout();
                    // Offline, the featured placeholder and a not-connected alert are shown, and
                    // no request is sent.
                    showCustomAlert(R.string.not_connected);
                }
                return true;
            }
        });

        // Connects the SearchView to the hosting activity's searchable configuration when both are
        // available.
        if (null != getActivity() && null != manager) {
            searchViewAndroidActionBar.setSearchableInfo(manager.getSearchableInfo(getActivity().getComponentName()));
        }

        searchViewMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Logs an analytics event each time the search field is expanded. Returning true
                // from both callbacks lets expand and collapse go ahead.
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.SEARCH_ACTION.SEARCH_IN_TOP_CHANNELS);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }

        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Each receiver registered in onCreateView is removed here, together with the notification
        // observer, so none of them touch views after they are gone.
        getActivity().unregisterReceiver(channelAvatarReceiver);
        getActivity().unregisterReceiver(channelAvatarReceiver1);
        getActivity().unregisterReceiver(mChannelSearchCompleteReceiver);
        NotificationCenter.INSTANCE.removeObserver(this);
        super.onDestroyView();
    }

    /**
     * Makes sure a local conversation exists for the card's channel, then asks the messaging
     * service to download the group's avatar.
     */
    public void loadAvatar(ChannelSearchObject chanObj) {
        LordedexMeConversation conv = createConversation(chanObj);
        LordedexMeMessagingService.getInstance().downloadGroupChatAvatars(conv);
    }

    /**
     * Builds two receivers for the same avatar-change action. The second reads the channel name
     * from an extra keyed by the action string, and the first reads the room id extra. Only the
     * second registers itself here. The caller registers the first, so one broadcast can refresh
     * the same avatar through both.
     */
    private void initReceiversAvatar() {
        channelAvatarReceiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                String channelName = bundle.getString("com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM_AVA");
                if (activeAdapter != null)
                    ImageCompressorBitmap.compressImgAddToAdapter(channelName, activeAdapter);
            }
        };
        getActivity().registerReceiver(channelAvatarReceiver1, new IntentFilter("com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM_AVA"));
        channelAvatarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                String roomId = bundle.getString("com.zalrebex.lordedex.GROUP_CHAT_ROOMID");
                if (activeAdapter != null)
                    ImageCompressorBitmap.compressImgAddToAdapter(roomId, activeAdapter);
            }
        };
    }
}
