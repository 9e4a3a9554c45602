/*
 * Shows the user's recent stickers in a grid and sends one as a chat message when it is tapped.
 * onResume adds a NotificationCenter observer for recent-list updates and loads the list from the
 * sticker service; onPause removes that observer. initRecentStickers hands the same list instance
 * to a fresh RecentStickersGridAdapter, so sorting that list in onItemClick reorders the grid once
 * notifyDataSetChanged runs. The grid has 6 columns in landscape and 3 otherwise, recomputed on
 * configuration change, and a centered text replaces the grid while the list is empty.
 */
package com.zalrebex.lordedex.screens.stikers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.ChatFragmentActivity;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.sticker.RecentStickersItem;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStickerServiceImpl;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kotlin.Unit;

public class RecentStickersFragment extends BaseScreen implements RecentStickersGridAdapter.OnItemClicked {

    private RecyclerView stickersGridView;
    private TextView recentStickersText;
    private RecentStickersGridAdapter recentStickersGridAdapter;

    /**
     * Starts empty so it is non-null before onResume; initRecentStickers replaces it with the
     * service's list, and onItemClick indexes it by adapter position.
     */
    private ArrayList<RecentStickersItem> stickersItemArrayList = new ArrayList<>();

    private BroadcastReceiver updateListReceiver;

    /**
     * Mirrors setUserVisibleHint; update notifications reload the list only while this is false.
     */
    private boolean isFragmentShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // createView must run first because it assigns stickersGridView, which the layout manager
        // is set on below.
        View view = createView();
        GridLayoutManager gridLayoutManager;
        // Column count: 6 in landscape, 3 in any other orientation; onConfigurationChanged applies
        // the same rule.
        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager = new GridLayoutManager(getContext(), 6);
        }else {
            gridLayoutManager = new GridLayoutManager(getContext(), 3);
        }
        stickersGridView.setLayoutManager(gridLayoutManager);
        return view;
    }

    private View createView(){
        RelativeLayout rootView = new RelativeLayout(getContext());
        // From API 23 getColor takes a theme; older versions use the theme-less overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rootView.setBackgroundColor(getResources().getColor(R.color.color_white, getContext().getTheme()));
        }else {
            rootView.setBackgroundColor(getResources().getColor(R.color.color_white));
        }
        RelativeLayout.LayoutParams rootViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.setLayoutParams(rootViewParams);

        stickersGridView = new RecyclerView(getContext());
        RelativeLayout.LayoutParams gridParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        gridParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        stickersGridView.setLayoutParams(gridParams);
        // The grid starts hidden with the placeholder text showing; initRecentStickers switches
        // them once the list size is known.
        stickersGridView.setVisibility(View.GONE);
        rootView.addView(stickersGridView);

        recentStickersText = new TextView(getContext());
        recentStickersText.setText(getResources().getString(R.string.recent_stickers));
        recentStickersText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recentStickersText.setTextColor(getResources().getColor(R.color.recent_stick_text_color, getContext().getTheme()));
        }else{
            recentStickersText.setTextColor(getResources().getColor(R.color.recent_stick_text_color));
        }
        RelativeLayout.LayoutParams recentStickersTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        recentStickersTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        recentStickersText.setLayoutParams(recentStickersTextParams);
        rootView.addView(recentStickersText);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isFragmentShown = isVisibleToUser;
    }

    /**
     * Reloads from the sticker service and builds a new adapter on each call, then shows the grid
     * for a non-empty list or the placeholder text for an empty one.
     */
    private void initRecentStickers() {
        stickersItemArrayList = getStickerService().getRecentStickersItemArrayList();
        recentStickersGridAdapter = new RecentStickersGridAdapter(this, stickersItemArrayList);
        stickersGridView.setAdapter(recentStickersGridAdapter);
        if (stickersItemArrayList.size()>0){
            stickersGridView.setVisibility(View.VISIBLE);
            recentStickersText.setVisibility(View.GONE);
        }else{
            stickersGridView.setVisibility(View.GONE);
            recentStickersText.setVisibility(View.VISIBLE);
        }
    }

    private void sortRecentStickers(){
        // Newest first by lastUsedTime: items used at 300 and 100 end up ordered 300, 100; equal
        // times compare as 0 and keep their relative order because Collections.sort is stable.
        Collections.sort(stickersItemArrayList, new Comparator<RecentStickersItem>() {
            @Override
            public int compare(RecentStickersItem o1, RecentStickersItem o2) {
                if (o1.getLastUsedTime() >
                        o2.getLastUsedTime())
                    return -1;
                else if (o1.getLastUsedTime() <
                        o2.getLastUsedTime())
                    return 1;
                else
                    return 0;
            }
        });
    }

    private void registerReceiver() {
        updateListReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra(LordedexMeConstants.ADD_NEW_RECENT_STICKER, false)) {
                    if (!isFragmentShown) {
                        initRecentStickers();
                    }
                }
            }
        };

        // The observer reloads the list only for an Intent whose ADD_NEW_RECENT_STICKER extra is
        // true, and only while the page is not marked shown.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.UPDATE_RECENT_STICKER_LIST, data -> {
            Intent intent = null;
            // Payloads that are not an Intent are ignored; the lambda still has to return
            // Unit.INSTANCE to satisfy the Kotlin function type.
            if(data instanceof Intent){
                intent = (Intent) data;
            }

            if(intent == null) return Unit.INSTANCE;

            if (intent.getBooleanExtra(LordedexMeConstants.ADD_NEW_RECENT_STICKER, false)) {
                if (!isFragmentShown) {
                    initRecentStickers();
                }
            }

            return Unit.INSTANCE;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with removeObserver in onPause; the list is then reloaded so changes made while
        // paused are picked up.
        registerReceiver();
        initRecentStickers();
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.UPDATE_RECENT_STICKER_LIST);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GridLayoutManager gridLayoutManager;
        // Recomputes the columns from the new orientation with the same 6-or-3 rule as
        // onCreateView and installs a fresh manager.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager = new GridLayoutManager(getContext(), 6);
        } else {
            gridLayoutManager = new GridLayoutManager(getContext(), 3);
        }
        stickersGridView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onItemClick(int stickerIndex) {
        // stickerIndex is the position captured when the row was bound and is used directly as an
        // index into stickersItemArrayList.
        RecentStickersItem recentStickersItem = stickersItemArrayList.get(stickerIndex);
        if(recentStickersItem != null) {
            // Records the use with the sticker service; the message is sent only if market data is
            // found for the item's file name below.
            getStickerService().addRecentStickerListItem(recentStickersItem, true);
            LordedexMeStickerServiceImpl.StickerMarketData marketData = getStickerService().getStickerDataFromInfo(recentStickersItem.getFileName());
            if (marketData != null) {
                // getStickName(false) supplies the text sent as a STICKER_MESSAGE, with the other
                // arguments passed as null, empty strings or zero; the cast requires the host
                // activity to be a ChatFragmentActivity.
                String stickerJson = marketData.getStickName(false);
                ((ChatFragmentActivity) getActivity()).getChatFragment().sendMessageFromChatScreen(ScreenChat.STICKER_MESSAGE, null, "", 0, "", stickerJson, 0.0, 0.0);
                // Stamping the time before sorting moves the tapped item to the front, since the
                // sort is newest first; notifyDataSetChanged then redraws the grid from that same
                // list.
                recentStickersItem.setLastUsedTime(System.currentTimeMillis());
                sortRecentStickers();
                recentStickersGridAdapter.notifyDataSetChanged();
            }
        }
    }
}
