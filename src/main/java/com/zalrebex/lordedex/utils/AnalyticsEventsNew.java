/*
 * Thin singleton wrapper over Firebase Analytics that logs events with item name, id or value
 * parameters and sets user properties under fixed keys. init must be called first: there is no
 * null guard or catch here, so any call before it throws. The property setters pass every value to
 * Firebase as a string, converting ints and booleans with String.valueOf. The language setter
 * replaces "default" with the device locale's language.
 */
package com.zalrebex.lordedex.utils;

import android.content.Context;
import android.os.Bundle;

import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class AnalyticsEventsNew {
	/**
	 * Non-static constants beginning with an underscore, so they are reached through the singleton
	 * instance.
	 */
	public  final String REGISTRATION_EVENT = "_REGISTRATION_EVENT";
	public  final String AUDIO_PLAYER_EVENT = "_AUDIO_PLAYER_EVENT";
    public  final String CREATE_CHANNEL = "_CREATE_CHANNEL";
    public  final String INVITE_FRIEND = "_INVITE_FRIEND";
	/**
	 * Public, non-final and eagerly created; getInstance returns this field.
	 */
	public static AnalyticsEventsNew instance = new AnalyticsEventsNew();
	private static final String TAG = AnalyticsEventsNew.class.getCanonicalName();

	public static final String SENT_POSTBACK_TO_RTB = "SENT_POSTBACK_TO_RTB";
	public static final String SENT_POSTBACK_TO_MEGAPUSH = "SENT_POSTBACK_TO_MEGAPUSH";
	public static final String BAZAAR = "bazaar";
	public static final String PLAY_STORE = "play_store";

	public static AnalyticsEventsNew getInstance() {
		return instance;
	}
	
	private FirebaseAnalytics firebaseAnalytics;

	/**
	 * Firebase user-property keys used by the setters below.
	 */
	final String user_language = "user_language";
    final String country_code = "user_country_code";
    final String sticker_pack_count = "user_sticker_pack_count";
    final String sticker_pack_name = "sticker_pack_name";
    final String channel_subscribed_count = "user_channel_subscribed_count";
	final String user_lordedex_cont_count = "user_lordedex_cont_count";
	final String user_contacts_count = "user_contacts_count";
	final String user_from_invitation = "user_from_invitation";
    final String user_store_property = "user_store";
	
	private AnalyticsEventsNew() {
	}

	public void init(Context context) {
		
		// Required before any other method, because every send and setter dereferences this field.
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		
	}

	public void logEvent(String main, int item, String type) {
		
		Bundle params = new Bundle();
		// item is sent as its decimal text under ITEM_ID, for example 42 becomes "42", and type
		// goes under ITEM_NAME.
		params.putString(FirebaseAnalytics.Param.ITEM_ID, "" + item);
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, type);

		firebaseAnalytics.logEvent(main, params);
	}

	public void logEvent(String main, String subName) {
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, subName);

		firebaseAnalytics.logEvent(main, params);
	}

	public void logEventCall(String main, String sub, double count){
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, sub);
		// count is sent as a numeric VALUE parameter, alongside sub as the item name.
		params.putDouble(FirebaseAnalytics.Param.VALUE, count);
		firebaseAnalytics.logEvent(main, params);
	}

    public void logEventString(String main,String key, String value){
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, key);
        // Same shape as logEventCall, but the VALUE parameter holds a string instead of a number.
        params.putString(FirebaseAnalytics.Param.VALUE, value);
        firebaseAnalytics.logEvent(main, params);
    }

	public void setUserCountryProperty(String property){
		firebaseAnalytics.setUserProperty(country_code, property);
	}

    public void setUserDownloadedFromProperty(String value) {
        firebaseAnalytics.setUserProperty(user_store_property, value);
    }

    /**
     * The literal "default" is replaced by the device language code passed through
     * checkLocaleLanguage; any other value is stored as given. property must not be null, because
     * equals is called on it.
     */
    public void setUserLanguageProperty(String property){
		String lang = property;
		if (lang.equals("default")) {
			String languageCode = Locale.getDefault().getLanguage();

			lang = LordedexMeEngineUtils.checkLocaleLanguage(languageCode);
		}
		firebaseAnalytics.setUserProperty(user_language, lang);
	}

    public void setUserStickerPackCountProperty(int count){
		// The int count is stored as its decimal string, for example 3 becomes "3".
		firebaseAnalytics.setUserProperty(sticker_pack_count, String.valueOf(count));
	}

	/**
	 * Unlike the sticker count, the count arrives already as a string and is stored unchanged.
	 */
	public void setUserChannelSubscribedCountProperty(String count){
		firebaseAnalytics.setUserProperty(channel_subscribed_count, count);
	}

    public void setUserStickerPackNameProperty(String name){
		firebaseAnalytics.setUserProperty(sticker_pack_name, name);
	}

	public void setUserLordedexContactsCountProperty(String count){
		firebaseAnalytics.setUserProperty(user_lordedex_cont_count, count);
		LordedexMeLog.d(TAG, "setUserLordedexContactsCountProperty :" + count);
	}
	public void setUserContactsCountProperty(String count){
		// Stores the raw contacts count string under user_contacts_count; the debug line reuses
		// the other setter's label.
		firebaseAnalytics.setUserProperty(user_contacts_count, count);
		LordedexMeLog.d(TAG, "setUserLordedexContactsCountProperty :" + count);
	}

	public void setUserFromInvitationProperty(boolean from){
		// Stored as the string "true" or "false".
		firebaseAnalytics.setUserProperty(user_from_invitation, String.valueOf(from));
	}

}
