/*
 * Shows two grids of channels: a paged list of top channels, filtered as free or paid by a radio
 * group, and a list of search results driven by the toolbar search view. Requests go out through
 * the messaging service (sendGetTopChannels, sendGetChannels), and one broadcast receiver reads
 * both the search result and the top-channel result back from that service when the completion
 * broadcast arrives. The radio listener, scroll listener, query listener and receiver all share
 * offset, limit, reqVersion, countryCode and loading to decide which page to ask for next. Tapping
 * a card makes sure a local conversation exists for the channel, then opens
 * PublicChannelInfoScreen.
 */
package com.zalrebex.lordedex.screens.channel;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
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
    private static String TAG = ChannelsSearchFragment.class.getCanonicalName();
    /**
     * Registered on the activity at the end of onCreateView, then unregistered and set to null in
     * onDestroyView.
     */
    private BroadcastReceiver mChannelSearchCompleteReceiver;
    /**
     * Latest query text; the receiver accepts search results only when their search key equals
     * this value, so replies for older text are dropped.
     */
    private String mSearchText;
    private ChannelsSearchAdapter mChannelsAdapter;
    private ChannelsSearchAdapter mChannelsAdapterSearch;
    private RecyclerView mChannelsListTop;
    private RecyclerView mChannelsListSearch;
    private RelativeLayout mFeaturedTextLayout;

    private RecyclerViewClickListener listenerTop;
    private RecyclerViewClickListener listenerSearch;
    /**
     * Only read by the two avatar handlers, which skip the refresh while it is null; this class
     * never assigns it.
     */
    public ChannelsSearchAdapter activeAdapter;
    private BroadcastReceiver channelAvatarReceiver;
    private View mNorResultsLayout;
    /**
     * Page size for top-channel requests, recomputed from screen height in onCreateView.
     */
    private int limit = 1;
    /**
     * Start index of the next top-channel page; grows by limit on scroll and goes back to 0 when
     * the filter changes or the query is cleared.
     */
    private int offset = 0;
    /**
     * 2 requests free channels and 3 requests paid ones; the receiver also uses it to set each
     * item's paid flag.
     */
    private int reqVersion = 2;
    private RadioGroup freeNonFreeRadioGrp;
    private String countryCode = "ru";
    /**
     * Stops the scroll listener from sending overlapping page requests; it is cleared when a top
     * page arrives.
     */
    private boolean loading = false;

    public ChannelsSearchFragment() {
        super();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LordedexMeLog.i(TAG, "OnCreateView");
        View rootView = inflater.inflate(R.layout.channel_search_fragment, container, false);

        Bundle arg = getArguments();
        // The menu is shown unless the arguments hold this key set to false: no arguments gives
        // true, key=true gives true, key=false gives false.
        boolean hasOptionsMenu = arg == null || !arg.containsKey("com.zalrebex.lordedex.HAS_OPTIONS_MENU") || arg.getBoolean("com.zalrebex.lordedex.HAS_OPTIONS_MENU", true);
        setHasOptionsMenu(hasOptionsMenu);

        Display display = LordedexMeApplication.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen height in dp, e.g. 1920 px at density 3.0 gives 640 dp; used below to size a
        // page.
        float dpHeight = dm.heightPixels / metrics.density;

        mFeaturedTextLayout = (RelativeLayout) rootView.findViewById(R.id.featured_text_layout);
        mNorResultsLayout = rootView.findViewById(R.id.no_results_layout);
        freeNonFreeRadioGrp = (RadioGroup) rootView.findViewById(R.id.free_nonfree_radiogrp);

        mChannelsListTop = (RecyclerView) rootView.findViewById(R.id.channel_search_list_cards_DB);
        mChannelsListTop.setHasFixedSize(true);
        mChannelsListTop.setItemViewCacheSize(20);
        mChannelsListTop.setDrawingCacheEnabled(true);
        mChannelsListTop.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        mChannelsListSearch = (RecyclerView) rootView.findViewById(R.id.channel_search_list_cards_search);
        mChannelsListSearch.setHasFixedSize(true);
        mChannelsListSearch.setItemViewCacheSize(20);
        mChannelsListSearch.setDrawingCacheEnabled(true);
        mChannelsListSearch.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Negative positions (such as -1 for no position) are ignored, and an alert is shown
        // instead when the signaling service is not registered; the conversation is created before
        // the info screen opens.
        listenerTop = (v, position) -> {
            if (position < 0) {
                return;
            }

            if (!getSignalingService().isRegistered()) {
                showCustomAlert(R.string.not_connected);
                return;
            }

            ChannelSearchObject channelObj = mChannelsAdapter.getItem(position);

            createConversation(channelObj);

            Intent i = new Intent(getActivity(), PublicChannelInfoScreen.class);
            i.putExtra("com.zalrebex.lordedex.CHANNEL_INFO_ROOM_NAME", channelObj.getName());
            i.putExtra("com.zalrebex.lordedex.CHANNEL_INFO_SUBJECT", channelObj.getSubject());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(i);
        };

        // Same flow as listenerTop but reading from the search adapter; here the registration
        // check comes before the position check.
        listenerSearch = (v, position) -> {
            if (!getSignalingService().isRegistered()) {
                showCustomAlert(R.string.not_connected);
                return;
            }

            if (position < 0) {
                return;
            }

            ChannelSearchObject channelObj = mChannelsAdapterSearch.getItem(position);
            createConversation(channelObj);

            Intent i = new Intent(getActivity(), PublicChannelInfoScreen.class);
            i.putExtra("com.zalrebex.lordedex.CHANNEL_INFO_ROOM_NAME", channelObj.getName());
            i.putExtra("com.zalrebex.lordedex.CHANNEL_INFO_SUBJECT", channelObj.getSubject());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(i);
        };

        initReceiversAvatar();

        // Only Intent payloads with the room-avatar action are handled; anything else returns Unit
        // at once, since the observer is a function that must return Unit.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.GROUP_CHAT, payload -> {
            Intent intent = null;
            if (payload instanceof Intent) {
                intent = (Intent) payload;
            }
            if (intent == null) {
                return Unit.INSTANCE;
            }
            String action = intent.getAction();
            if (!action.equals("com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM_AVA")) {
                return Unit.INSTANCE;
            }
            Bundle bundle = intent.getExtras();
            String roomId = bundle.getString("com.zalrebex.lordedex.GROUP_CHAT_ROOMID");
            if (activeAdapter != null) {
                ImageCompressorBitmap.compressImgAddToAdapter(roomId, activeAdapter);
            }
            return Unit.INSTANCE;
        });

        // The adapter is built with listenerSearch, so it has to follow the lambda assignment
        // above.
        initAdapterSearch(2);

        limit = ((int) ((dpHeight / 165) * 2));
        reqVersion = 2;
        offset = 0;

        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);

        countryCode = tm.getNetworkCountryIso();
        String countryName = Engine.getInstance().getConfigurationService().getString("IDENTITY_COUNTRY_NAME.com.beint.lordedex.core.c.b", "");
        // The code actually sent comes from the stored identity country name mapped through
        // CountryCodes and lowercased.
        countryCode = CountryCodes.getInstance().getCode(countryName).toLowerCase();

        limit = limit * 2;
        // First free page from offset 0; the items arrive later through
        // mChannelSearchCompleteReceiver.
        loadTopChannels(offset, limit, reqVersion, countryCode);
        // Checked before the change listener is attached below, so this first check does not send
        // a second request.
        freeNonFreeRadioGrp.check(R.id.free_channel_radio);

        // Built with listenerTop, which must already be assigned; the adapter is created after the
        // first request has been sent.
        initAdapterTopChannel(2);

        // A cleared group reports -1 and is ignored; either button resets offset, empties the top
        // grid and reloads page one with the same limit.
        freeNonFreeRadioGrp.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (checkedId == -1) {
                return;
            }
            if (checkedId == R.id.free_channel_radio) {
                reqVersion = 2;
                offset = 0;
                mChannelsAdapter.clear();
                loadTopChannels(offset, limit, reqVersion, countryCode);
            } else if (checkedId == R.id.nonfree_channel_radio) {
                reqVersion = 3;
                offset = 0;
                mChannelsAdapter.clear();
                loadTopChannels(offset, limit, reqVersion, countryCode);
            }
        });

        // One broadcast carries both kinds of reply, so each run checks the search result first
        // and then the top-channel result.
        mChannelSearchCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                LordedexMeLog.d("SEARCH_GET", "onReceive: receive");

                // If mSearchText is null or has changed since the request, equals fails and the
                // search part is skipped.
                if (getMessagingService().getChannelSearchResult().getSearchKey().equals(mSearchText)) {


                    List<ChannelSearchObject> resultChannels = getMessagingService().getChannelSearchResult().getChannelSearchObjectList();

                    if (resultChannels != null) {

                        mChannelsAdapterSearch.clear();
                        // Despite its name, emptyRes is true when the list has items; only then
                        // are the results numbered and shown, while an empty list just leaves the
                        // adapter cleared.
                        boolean emptyRes = resultChannels.size() > 0 ? true : false;

                        if (emptyRes) {
                            for (int i1 = 0; i1 < resultChannels.size(); i1++) {
                                // Gives each result its index as id, 0 to n-1, replacing any
                                // earlier id.
                                resultChannels.get(i1).setId(i1);
                                LordedexMeLog.d("SEARCH_GET", "onReceive: " + resultChannels.get(i1).getJidName());
                            }
                            mChannelsAdapterSearch.setData(resultChannels);
                            mChannelsAdapterSearch.notifyDataSetChanged();

                        }


                        // Both placeholders are hidden whenever a list arrives, even an empty one;
                        // a null list shows the no-results view instead, which also empties the
                        // top grid.
                        hideResultHolders();
                    } else {
                        showNoResultLayout();
                    }

                }


                // Reached on every broadcast, search replies included; it stops when the service
                // holds no top result.
                if (getMessagingService().getTopChannelSearchResult() == null) {
                    return;
                }

                List<ChannelSearchTopObject> topResultChannels = new ArrayList<>();
                topResultChannels.clear();
                // The empty list built above is replaced by the service's list.
                topResultChannels = getMessagingService().getTopChannelSearchResult().getChannelSearchTopObjectList();

                if (topResultChannels != null) {
                    for (int i1 = 0; i1 < topResultChannels.size(); i1++) {

                        LordedexMeLog.d("TOP_CHANNELS", "Result name:" + topResultChannels.get(i1).getSubject() + " | id: " + topResultChannels.get(i1).getName() + " | followers: " + topResultChannels.get(i1).getFollowers());
                    }

                    // Ids continue after the current items, skipping one when the adapter is not
                    // empty: with 14 items the new ids start at 15, with none they start at 0.
                    int count = mChannelsAdapter.getItemCount();
                    if (count > 0) {
                        count++;
                    }
                    int id = count;

                    for (int i1 = 0; i1 < topResultChannels.size(); i1++) {
                        topResultChannels.get(i1).setId(id);

                        // The paid flag follows reqVersion at receive time, not the value that was
                        // current when the request was sent.
                        if (reqVersion == 2) {
                            topResultChannels.get(i1).setPaid(false);
                        }

                        if (reqVersion == 3) {
                            topResultChannels.get(i1).setPaid(true);
                        }

                        id++;
                    }

                    // Cleared before the insert so the next scroll event can request another page.
                    loading = false;
                    mChannelsAdapter.addNewItems(topResultChannels);
                    // The inserted range starts at the new count minus the added count: 14
                    // existing plus 14 new gives count 28, start 14, length 14.
                    mChannelsAdapter.notifyItemRangeInserted(mChannelsAdapter.getItemCount() - topResultChannels.size(), topResultChannels.size());
                    // The service's top list is set to null once this page has been appended.
                    getMessagingService().getTopChannelSearchResult().setChannelSearchTopObject(null);

                }
            }
        };


        // Listens only for the completion action; onDestroyView undoes this registration.
        getActivity().registerReceiver(mChannelSearchCompleteReceiver, new IntentFilter("com.zalrebex.lordedex.SEND_COMPLETE_BROADCAST"));
        return rootView;
    }

    /**
     * The service takes every paging value as a string, so the numbers are converted here.
     */
    private void loadTopChannels(int offset, int limit, int reqVersion, String countryCode) {
        Log.v("TOP_CHANNELS", "offset: " + offset);
        getMessagingService().sendGetTopChannels(String.valueOf(offset), String.valueOf(limit), String.valueOf(reqVersion), countryCode);
    }

    private void initAdapterTopChannel(int cols) {
        final GridLayoutManager recyclerViewLayoutManager = new GridLayoutManager(getActivity(), cols);
        recyclerViewLayoutManager.supportsPredictiveItemAnimations();

        // The third argument is true for the top-channel adapter and false for the search adapter.
        mChannelsAdapter = new ChannelsSearchAdapter(listenerTop, this, true);
        mChannelsAdapter.setHasStableIds(true);
        mChannelsListTop.setSaveEnabled(true);
        mChannelsListTop.setLayoutManager(recyclerViewLayoutManager);
        mChannelsListTop.setAdapter(mChannelsAdapter);

        // Starts unlocked so the first scroll state change can trigger a request.
        loading = false;
        mChannelsListTop.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Load the next page once the end of the list comes into view
                int lastVisiblePosition = recyclerViewLayoutManager.findLastVisibleItemPosition();
                // Loads when the last visible position is within limit+1 of the end: with 28 items
                // and limit 14 the threshold is 13, and with 14 items it is -1, so any scroll
                // event loads. offset grows before the request is sent.
                if (lastVisiblePosition >= mChannelsAdapter.getItemCount() - limit - 1 && !loading) {
                    loading = true;
                    offset+=limit;
                    loadTopChannels(offset, limit, reqVersion, countryCode);
                }
            }
        });
    }

    private void initAdapterSearch(int cols) {
        GridLayoutManager recyclerViewLayoutManager = new GridLayoutManager(getActivity(), cols);
        recyclerViewLayoutManager.supportsPredictiveItemAnimations();

        mChannelsAdapterSearch = new ChannelsSearchAdapter(listenerSearch, this, false);
        mChannelsAdapterSearch.setHasStableIds(true);
        mChannelsListSearch.setSaveEnabled(true);
        mChannelsListSearch.setLayoutManager(recyclerViewLayoutManager);
        mChannelsListSearch.setAdapter(mChannelsAdapterSearch);
    }

    /**
     * Besides swapping the placeholders, it empties the top-channel grid.
     */
    public void showNoResultLayout() {
        mFeaturedTextLayout.setVisibility(View.INVISIBLE);
        mNorResultsLayout.setVisibility(View.VISIBLE);
        mChannelsAdapter.clear();
    }

    public void showFeauturedLayout() {
        mFeaturedTextLayout.setVisibility(View.VISIBLE);
        mNorResultsLayout.setVisibility(View.INVISIBLE);
    }

    public void hideResultHolders() {
        mFeaturedTextLayout.setVisibility(View.INVISIBLE);
        mNorResultsLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Looks up the conversation by channel name. If there is none, it creates one, marks it
     * INFO_NEEDED, stores the subject, sets info false when the conversation jid contains the
     * current username and true otherwise, then persists it. An existing conversation is changed
     * and saved only in the username case; callers get back whichever conversation was used.
     */
    private LordedexMeConversation createConversation(ChannelSearchObject channelObj) {
        LordedexMeConversation conversation = getStorageService().getConversationItemByChat(channelObj.getName());
        if (conversation == null) {
            conversation = getStorageService().createOrGetConversationForGroup(channelObj.getName());
            conversation.getLordedexMeGroup().addToStateSet(LordedexMeGroup.GroupState.INFO_NEEDED);
            conversation.getLordedexMeGroup().setFiledName(channelObj.getSubject());

            String user = getUsername();
            if (conversation.getConversationJid().contains(user)) {
                conversation.setInfo(false);
            } else {
                conversation.setInfo(true);
            }

            getStorageService().updateLordedexMeConversation(conversation);
        } else {
            String user = getUsername();
            if (conversation.getConversationJid().contains(user)) {
                conversation.setInfo(false);
                getStorageService().updateLordedexMeConversation(conversation);
            }
        }

        return conversation;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.channel_search_menu, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.search);

        SearchView searchView = (SearchView) searchItem.getActionView();
        // The inner text field and edit frame are found by their framework ids so margins,
        // padding, colors and hint can be restyled.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        LinearLayout searchEditFrame = (LinearLayout) searchView.findViewById(R.id.search_edit_frame);

        // When the edit frame is absent, only the padding and colors below are changed.
        if (searchEditFrame != null) {
            LinearLayout.LayoutParams searchEditFrameParams = (LinearLayout.LayoutParams) searchEditFrame.getLayoutParams();
            searchEditFrameParams.setMargins(0, searchEditFrameParams.topMargin, 0, searchEditFrameParams.bottomMargin);
            searchAutoComplete.setLayoutParams(searchEditFrameParams);
        }

        searchAutoComplete.setPadding(0, searchAutoComplete.getPaddingTop(), 0, searchAutoComplete.getPaddingBottom());
        searchAutoComplete.setTextColor(getResources().getColor(R.color.color_white));
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.color_white_trans_9));
        searchAutoComplete.setHint(R.string.search);
        searchAutoComplete.setSelected(false);
        // A request is sent on every text change rather than on submit; returning false from
        // submit leaves submission to default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                mSearchText = newText;
                LordedexMeLog.d("SEARCH_CHAN", "START new:" + newText);
                LordedexMeLog.d("SEARCH_CHAN", "START mSearch:" + mSearchText);
                if (Engine.getInstance().getNetworkService().isOnline()) {
                    LordedexMeLog.d("SEARCH_CHAN", "ONLINE");
                    // An empty query switches back to the top grid on the free filter. The page is
                    // loaded here only when free is already checked, because check() on an
                    // already-checked button does not fire the radio listener; otherwise the check
                    // below fires it and the listener loads the page.
                    if (LordedexMeStringUtils.isNullOrEmpty(mSearchText)) {
                        showFeauturedLayout();
                        mChannelsAdapterSearch.clear();
                        mChannelsListSearch.setVisibility(View.INVISIBLE);
                        mChannelsListTop.setVisibility(View.VISIBLE);
                        freeNonFreeRadioGrp.setVisibility(View.INVISIBLE);
                        reqVersion = 2;
                        offset = 0;
                        mChannelsAdapter.clear();
                        if (freeNonFreeRadioGrp.getCheckedRadioButtonId() == R.id.free_channel_radio) {
                            loadTopChannels(offset, limit, reqVersion, countryCode);
                        }
                        freeNonFreeRadioGrp.check(R.id.free_channel_radio);
                        LordedexMeLog.d("SEARCH_CHAN", "START 2");
                    } else {
                        if (mChannelsListSearch == null)
                            initAdapterSearch(2);
                        // A non-empty query empties the top grid, shows the search grid and sends
                        // the text; the reply is matched against mSearchText in the receiver.
                        mChannelsAdapter.clear();
                        mChannelsListTop.setVisibility(View.INVISIBLE);
                        freeNonFreeRadioGrp.setVisibility(View.INVISIBLE);
                        mChannelsListSearch.setVisibility(View.VISIBLE);
                        LordedexMeLog.d("SEARCH_CHAN", "search");
                        getMessagingService().sendGetChannels(mSearchText);
                    }
                } else {
                    // While offline, only the featured placeholder and a not-connected alert are
                    // shown.
                    LordedexMeLog.d("SEARCH_CHAN", "START 3");
                    showFeauturedLayout();
                    showCustomAlert(R.string.not_connected);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        // Searchable info is attached only when both the activity and the search manager are
        // available.
        if (getActivity() != null && searchManager != null) {
            SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
            searchView.setSearchableInfo(searchableInfo);
        }
        // Expanding the search item logs an analytics event; both callbacks return true so the
        // item can expand and collapse.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.SEARCH_ACTION.SEARCH_IN_TOP_CHANNELS);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        // Unregisters once and sets the field to null so a second call skips it; the
        // NotificationCenter observer added in onCreateView is removed too.
        if (mChannelSearchCompleteReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mChannelSearchCompleteReceiver);
            mChannelSearchCompleteReceiver = null;
        }
        NotificationCenter.INSTANCE.removeObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * May create and persist a conversation for the channel as a side effect before requesting its
     * group avatar download.
     */
    public void loadAvatar(ChannelSearchObject userChannel) {
       LordedexMeConversation conversation = createConversation(userChannel);
        LordedexMeMessagingService.getInstance().downloadGroupChatAvatars(conversation);
    }

    private void initReceiversAvatar() {
        // Reads the room id extra and refreshes that image in activeAdapter, the same work as the
        // GROUP_CHAT observer.
        channelAvatarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                String roomId = bundle.getString("com.zalrebex.lordedex.GROUP_CHAT_ROOMID");
                if (activeAdapter != null) {
                    ImageCompressorBitmap.compressImgAddToAdapter(roomId, activeAdapter);
                }
            }
        };
    }

}
