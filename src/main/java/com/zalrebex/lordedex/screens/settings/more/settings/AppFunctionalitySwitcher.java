/*
 * Shows a read-only snapshot of app feature flags as a list of switch rows. onCreateView inflates
 * the layout and wires the save button, and onViewCreated builds one FunctionalitySwitchItem per
 * flag, pairing a display name with a boolean. It then hands the finished list to a
 * FunctionalitySwitchAdapter attached to the fragment's ListView. There are 24 rows: 21 copy a
 * LordedexMeConstants field, and 3 are fixed to false. Values are read once, when the view is
 * created, and this class never refreshes them afterwards.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.FunctionalitySwitchAdapter;
import com.zalrebex.lordedex.items.FunctionalitySwitchItem;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists feature flags with their current values taken from LordedexMeConstants. The save button
 * only shows a toast, and this class stores nothing itself.
 */
public class AppFunctionalitySwitcher extends ListFragment {

    /**
     * Rebuilt from scratch on every onViewCreated, so a recreated view always reflects the
     * constants' values at that moment.
     */
    List<FunctionalitySwitchItem> items;
    /**
     * Created in onViewCreated, so it is null until the view exists.
     */
    FunctionalitySwitchAdapter mAdapter;

    /**
     * Looks the service up through the Engine singleton on every call instead of caching it, so it
     * returns whatever storage service the engine holds at call time.
     */
    protected ILordedexMeStorageService getStorageService() {
        return Engine.getInstance().getStorageService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ListFragment's getListView, used later in onViewCreated, expects this custom layout to
        // contain a ListView with the android list id; without one that call throws.
        View convertView = inflater.inflate(R.layout.app_functionality_switcher, container, false);

        // The listener is attached here because onCreateView is where the inflated layout, and
        // therefore the save button, first exists.
        convertView.findViewById(R.id.save_configurations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is resolved when the button is tapped, which only happens while
                // the fragment's view is on screen.
                Toast.makeText(getActivity(), "Please Restart Application", Toast.LENGTH_SHORT).show();
            }
        });

        return convertView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list setup below runs here, not in onCreateView, because getListView only works once
        // the fragment's content view has been created.
        super.onViewCreated(view, savedInstanceState);

        // The adapter receives both this fragment and a context; the context comes from
        // getContext(), which is non-null here because the fragment is attached during
        // onViewCreated.
        mAdapter = new FunctionalitySwitchAdapter(this, getContext());
        items = new ArrayList<>();

        // Every row follows the same pattern: create the item, copy the flag's current value, set
        // a literal name string, then append. List order is the order of these blocks.
        FunctionalitySwitchItem itemIS_STICKER_MARKET_ENABLED = new FunctionalitySwitchItem();
        itemIS_STICKER_MARKET_ENABLED.setIsEnabled(LordedexMeConstants.IS_STICKER_MARKET_ENABLED);
        // The label is a hand-typed string, not derived from the constant, so renaming a constant
        // does not change what this row shows.
        itemIS_STICKER_MARKET_ENABLED.setFunctionalityName("IS_STICKER_MARKET_ENABLED");
        items.add(itemIS_STICKER_MARKET_ENABLED);

        FunctionalitySwitchItem itemIS_CALL_FORWARDING_ENABLED = new FunctionalitySwitchItem();
        itemIS_CALL_FORWARDING_ENABLED.setIsEnabled(LordedexMeConstants.IS_CALL_FORWARDING_ENABLED);
        itemIS_CALL_FORWARDING_ENABLED.setFunctionalityName("IS_CALL_FORWARDING_ENABLED");
        items.add(itemIS_CALL_FORWARDING_ENABLED);

        FunctionalitySwitchItem itemIS_MY_FREE_MINUTES_ENABLED = new FunctionalitySwitchItem();
        itemIS_MY_FREE_MINUTES_ENABLED.setIsEnabled(LordedexMeConstants.IS_MY_FREE_MINUTES_ENABLED);
        itemIS_MY_FREE_MINUTES_ENABLED.setFunctionalityName("IS_MY_FREE_MINUTES_ENABLED");
        items.add(itemIS_MY_FREE_MINUTES_ENABLED);

        FunctionalitySwitchItem itemIS_GET_FREE_STICKERS = new FunctionalitySwitchItem();
        itemIS_GET_FREE_STICKERS.setIsEnabled(LordedexMeConstants.IS_GET_FREE_STICKERS);
        itemIS_GET_FREE_STICKERS.setFunctionalityName("IS_GET_FREE_STICKERS");
        items.add(itemIS_GET_FREE_STICKERS);

        FunctionalitySwitchItem itemIS_CALL_HISTORY_ON = new FunctionalitySwitchItem();
        itemIS_CALL_HISTORY_ON.setIsEnabled(LordedexMeConstants.IS_CALL_HISTORY_ON);
        itemIS_CALL_HISTORY_ON.setFunctionalityName("IS_CALL_HISTORY_ON");
        items.add(itemIS_CALL_HISTORY_ON);

        FunctionalitySwitchItem itemIS_VIDEO_ENABLED = new FunctionalitySwitchItem();
        itemIS_VIDEO_ENABLED.setIsEnabled(LordedexMeConstants.IS_VIDEO_ENABLED);
        itemIS_VIDEO_ENABLED.setFunctionalityName("IS_VIDEO_ENABLED");
        items.add(itemIS_VIDEO_ENABLED);

        FunctionalitySwitchItem itemIS_CALL_BACK_ENABLED = new FunctionalitySwitchItem();
        itemIS_CALL_BACK_ENABLED.setIsEnabled(LordedexMeConstants.IS_CALL_BACK_ENABLED);
        itemIS_CALL_BACK_ENABLED.setFunctionalityName("IS_CALL_BACK_ENABLED");
        items.add(itemIS_CALL_BACK_ENABLED);

        FunctionalitySwitchItem itemIS_CALL_OUT_ENABLED = new FunctionalitySwitchItem();
        itemIS_CALL_OUT_ENABLED.setIsEnabled(LordedexMeConstants.IS_CALL_OUT_ENABLED);
        itemIS_CALL_OUT_ENABLED.setFunctionalityName("IS_CALL_OUT_ENABLED");
        items.add(itemIS_CALL_OUT_ENABLED);

        FunctionalitySwitchItem itemIS_LOW_BANDWIDTH_ENABLED = new FunctionalitySwitchItem();
        itemIS_LOW_BANDWIDTH_ENABLED.setIsEnabled(LordedexMeConstants.IS_LOW_BANDWIDTH_ENABLED);
        itemIS_LOW_BANDWIDTH_ENABLED.setFunctionalityName("IS_LOW_BANDWIDTH_ENABLED");
        items.add(itemIS_LOW_BANDWIDTH_ENABLED);

        FunctionalitySwitchItem itemIS_VOIP_BLOCKING_ENABLED = new FunctionalitySwitchItem();
        // Fixed to false rather than read from LordedexMeConstants, so this row always shows off
        // whatever the app's real setting is.
        itemIS_VOIP_BLOCKING_ENABLED.setIsEnabled(false);
        itemIS_VOIP_BLOCKING_ENABLED.setFunctionalityName("IS_VOIP_BLOCKING_ENABLED");
        items.add(itemIS_VOIP_BLOCKING_ENABLED);

        FunctionalitySwitchItem itemIS_GETTING_STARTED_ENABLED = new FunctionalitySwitchItem();
        itemIS_GETTING_STARTED_ENABLED.setIsEnabled(LordedexMeConstants.IS_GETTING_STARTED_ENABLED);
        itemIS_GETTING_STARTED_ENABLED.setFunctionalityName("IS_GETTING_STARTED_ENABLED");
        items.add(itemIS_GETTING_STARTED_ENABLED);

        FunctionalitySwitchItem itemIS_WHY_APP_ENABLED = new FunctionalitySwitchItem();
        itemIS_WHY_APP_ENABLED.setIsEnabled(LordedexMeConstants.IS_WHY_APP_ENABLED);
        itemIS_WHY_APP_ENABLED.setFunctionalityName("IS_WHY_APP_ENABLED");
        items.add(itemIS_WHY_APP_ENABLED);

        FunctionalitySwitchItem itemSEND_REQUEST_BY_PINNGLEME_PATH = new FunctionalitySwitchItem();
        // Also a hard-coded false, like the VOIP blocking row above.
        itemSEND_REQUEST_BY_PINNGLEME_PATH.setIsEnabled(false);
        itemSEND_REQUEST_BY_PINNGLEME_PATH.setFunctionalityName("SEND_REQUEST_BY_PINNGLEME_PATH");
        items.add(itemSEND_REQUEST_BY_PINNGLEME_PATH);

        FunctionalitySwitchItem itemIS_RATES_INFO = new FunctionalitySwitchItem();
        itemIS_RATES_INFO.setIsEnabled(LordedexMeConstants.IS_RATES_INFO);
        itemIS_RATES_INFO.setFunctionalityName("IS_RATES_INFO");
        items.add(itemIS_RATES_INFO);

        FunctionalitySwitchItem itemIS_RATES_INFO_ACTIVITY = new FunctionalitySwitchItem();
        itemIS_RATES_INFO_ACTIVITY.setIsEnabled(LordedexMeConstants.IS_RATES_INFO_ACTIVITY);
        itemIS_RATES_INFO_ACTIVITY.setFunctionalityName("IS_RATES_INFO_ACTIVITY");
        items.add(itemIS_RATES_INFO_ACTIVITY);

        FunctionalitySwitchItem itemIS_LANGUAGE = new FunctionalitySwitchItem();
        itemIS_LANGUAGE.setIsEnabled(LordedexMeConstants.IS_LANGUAGE);
        itemIS_LANGUAGE.setFunctionalityName("IS_LANGUAGE");
        items.add(itemIS_LANGUAGE);

        FunctionalitySwitchItem itemIS_ASK_FOR_INVITE = new FunctionalitySwitchItem();
        itemIS_ASK_FOR_INVITE.setIsEnabled(LordedexMeConstants.IS_ASK_FOR_INVITE);
        itemIS_ASK_FOR_INVITE.setFunctionalityName("IS_ASK_FOR_INVITE");
        items.add(itemIS_ASK_FOR_INVITE);

        FunctionalitySwitchItem itemIS_AUDIO_PIN = new FunctionalitySwitchItem();
        itemIS_AUDIO_PIN.setIsEnabled(LordedexMeConstants.IS_AUDIO_PIN);
        itemIS_AUDIO_PIN.setFunctionalityName("IS_AUDIO_PIN");
        items.add(itemIS_AUDIO_PIN);

        FunctionalitySwitchItem itemIS_FB = new FunctionalitySwitchItem();
        itemIS_FB.setIsEnabled(LordedexMeConstants.IS_FB);
        itemIS_FB.setFunctionalityName("IS_FB");
        items.add(itemIS_FB);

        FunctionalitySwitchItem itemCAN_DELETE_REFERRAL = new FunctionalitySwitchItem();
        itemCAN_DELETE_REFERRAL.setIsEnabled(LordedexMeConstants.CAN_DELETE_REFERRAL);
        itemCAN_DELETE_REFERRAL.setFunctionalityName("CAN_DELETE_REFERRAL");
        items.add(itemCAN_DELETE_REFERRAL);

        FunctionalitySwitchItem itemGIS_REFERRAL = new FunctionalitySwitchItem();
        // The variable is named itemGIS_REFERRAL, but the row is labelled "IS_REFERRAL", and its
        // value is a fixed false, not a constant.
        itemGIS_REFERRAL.setIsEnabled(false);
        itemGIS_REFERRAL.setFunctionalityName("IS_REFERRAL");
        items.add(itemGIS_REFERRAL);

        FunctionalitySwitchItem itemIS_PASSWORD_ENABLE = new FunctionalitySwitchItem();
        itemIS_PASSWORD_ENABLE.setIsEnabled(LordedexMeConstants.IS_PASSWORD_ENABLE);
        itemIS_PASSWORD_ENABLE.setFunctionalityName("IS_PASSWORD_ENABLE");
        items.add(itemIS_PASSWORD_ENABLE);

        FunctionalitySwitchItem itemIS_PROMO_CODE = new FunctionalitySwitchItem();
        itemIS_PROMO_CODE.setIsEnabled(LordedexMeConstants.IS_PROMO_CODE);
        itemIS_PROMO_CODE.setFunctionalityName("IS_PROMO_CODE");
        items.add(itemIS_PROMO_CODE);

        FunctionalitySwitchItem itemIS_NOTIFY_WHO_JOINS = new FunctionalitySwitchItem();
        itemIS_NOTIFY_WHO_JOINS.setIsEnabled(LordedexMeConstants.IS_NOTIFY_WHO_JOINS);
        itemIS_NOTIFY_WHO_JOINS.setFunctionalityName("IS_NOTIFY_WHO_JOINS");
        items.add(itemIS_NOTIFY_WHO_JOINS);

        // The items go into the adapter before the adapter is attached, so the ListView's first
        // layout pass already sees all 24 rows.
        mAdapter.setItems(items);
        getListView().setAdapter(mAdapter);
    }
}
