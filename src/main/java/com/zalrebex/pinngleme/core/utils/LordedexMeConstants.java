package com.zalrebex.pinngleme.core.utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Keys, actions and feature switches that the legacy engine and screens share. Preference keys and
 * intent extras are plain names; broadcast actions carry the app's package. The USE_* flags pick the
 * server (LordedexMeServicesURI.reDefineServer, HTTPServices); none is set in a normal run.
 */
public class LordedexMeConstants {

    public static final String ADD_NEW_RECENT_STICKER = "com.zalrebex.lordedex.ADD_NEW_RECENT_STICKER";
    public static final String AFTER_COUNTRY_ITEM_CKICK = "AFTER_COUNTRY_ITEM_CKICK";
    public static final String A_K_ID = "";
    public static final String S_K = "";
    public static final String G_A_K = "";
    public static final String BACKGROUNDS_VERSION_LOCALE_VALUE = "BACKGROUNDS_VERSION_LOCALE_VALUE";
    public static final String BACKGROUNDS_VERSION_VALUE = "BACKGROUNDS_VERSION_VALUE";
    public static final String BUCKET_REDOWNLOAD_SHOWN = "BUCKET_REDOWNLOAD_SHOWN";
    public static final String CALLING_ACTION = "CALLING_ACTION";
    public static final String CALL_BACK_CALL_OUT_EVENT = "com.zalrebex.lordedex.CALL_BACK_CALL_OUT_EVENT";
    public static final String CALL_BACK_CALL_OUT_RECIVER = "com.zalrebex.lordedex.CALL_BACK_CALL_OUT_RECIVER";
    public static final String CALL_SCREEN_STATE = "CALL_SCREEN_STATE";
    public static final String CAll_VIDEO = "CAll_VIDEO";
    public static final String CAll_VIDEO_ACTION = "CAll_VIDEO_ACTION";
    public static final String CHAT_NOTIFICATION_SOUND = "CHAT_NOTIFICATION_SOUND";
    public static final String CHAT_SETTINGS_SOUND = "CHAT_SETTINGS_SOUND";
    public static final String CONVERSATION_KEY = "CONVERSATION_KEY";
    public static final String COUNTRY_ITEM_CKICK = "com.zalrebex.lordedex.COUNTRY_ITEM_CKICK";
    public static final String CURRENCY_CODE_VALUE = "CURRENCY_CODE_VALUE";
    public static final String CURRENTJID_FROM_QUICK_CHAT = "CURRENTJID_FROM_QUICK_CHAT";
    public static final String DOWNLOADED_BUCKET_ID = "DOWNLOADED_BUCKET_ID";
    public static final String DOWNLOAD_SINGL_STICKER = "com.zalrebex.lordedex.DOWNLOAD_SINGL_STICKER";
    public static final String FB_USER_FIELDS = "fields";
    public static final String FB_USER_FIELD_EMAIL = "email";
    public static final String FB_USER_FIELD_FIRST_NAME = "first_name";
    public static final String FB_USER_FIELD_ID = "id";
    public static final String FB_USER_FIELD_LAST_NAME = "last_name";
    public static final String FB_USER_FIELD_MANAGE_PAGE = "manage_pages";
    public static final String FB_USER_FIELD_PICTURE = "picture";
    public static final String FIRST_LOGIN_SUCCSES = "FIRST_LOGIN_SUCCSES";
    public static final String FORWARD_MESSAGE_OBJECT = "FORWARD_MESSAGE_OBJECT";
    public static final String FORWARD_MESSAGE_OBJECT_IDS_LIST = "FORWARD_MESSAGE_OBJECT_IDS_LIST";
    public static final String FORWARD_MESSAGE_OBJECT_IS_LIST = "FORWARD_MESSAGE_OBJECT_IS_LIST";
    public static final String FORWARD_MESSAGE_OBJECT_LIST = "FORWARD_MESSAGE_OBJECT_LIST";
    public static final String FORWARD_MESSAGE_TITLE = "FORWARD_MESSAGE_TITLE";
    public static final String GET_RATES_INFO_NUMBER = "GET_RATES_INFO_NUMBER";
    public static final String HASH_MAP_FROM_PREFERANCE = "HASH_MAP_FROM_PREFERANCE";
    public static final String HASH_MAP_IN_PREFERANCE = "HASH_MAP_IN_PREFERANCE";
    public static final String HIDE_CALL_NOTIFICATION = "HIDE_CALL_NOTIFICATION";
    public static final String HIDE_MSG_NOTIFICATION = "HIDE_MSG_NOTIFICATION";
    public static final String HIDE_MSG_NOTIFICATION_FROM_MISSED = "HIDE_MSG_NOTIFICATION_FROM_MISSED";
    public static final String INVITATION_GIFT_CODE = "INVITATION_GIFT_CODE";
    public static final String IS_FACEBOOK_SHARE_COMPLET_FOR_STICKER = "IS_FACEBOOK_SHARE_COMPLET_FOR_STICKER";
    public static final String IS_FROM_SHARED_MEDIA = "IS_FROM_SHARED_MEDIA";
    public static final String IS_LANGUAGE_CHANGE = "IS_LANGUAGE_CHANGE";
    public static final String JOIN_PUSH = "JOIN_PUSH";
    public static final String KEYBOARD_HEIGHT = "KEYBOARD_HEIGHT";
    public static final String LANGUAGE_CODE = "LANGUAGE_CODE";
    public static final String LOAD_ONLY_NOT_PINNGLEME_CONTACTS = "LOAD_ONLY_NOT_PINNGLEME_CONTACTS";
    public static final String LOCATION_LATITUDE = "LOCATION_LATITUDE";
    public static final String LOCATION_LONGTITUDE = "LOCATION_LONGTITUDE";
    public static final String LORDEDEX_SYSTEM_CONVERSATION_NAME = "lordedex_system";
    public static final String MIN_INVITATION_COUNT = "MIN_INVITATION_COUNT";
    public static final String MISSED_CALLS_COUNT = "MISSED_CALLS_COUNT";
    public static final String MISSED_CALL_ALIAS_NUMBER = "MISSED_CALL_ALIAS_NUMBER";
    public static final String MISSED_CALL_DISPLAY_NUMBER = "MISSED_CALL_DISPLAY_NUMBER";
    public static final String MISSED_CALL_MAP = "MISSED_CALL_MAP";
    public static final String MISSED_PUSH_NOTIFY = "com.zalrebex.lordedex.MISSED_PUSH_NOTIFY";
    public static final String NOTIFY_UNREAD_MSG = "NOTIFY_UNREAD_MSG";
    public static final String NUMPAD_STRING = "NUMPAD_STRING";
    public static final String PADGER_ADAPTER_POSITION = "PADGER_ADAPTER_POSITION";
    public static final String PINNGLEME_ACTION = "PINNGLEME_ACTION";
    public static final String PINNGLEME_CHANNEL_ID = "lordedex_channel";
    public static final String PINNGLEME_FILE_MESSAGES_ARRAY = "PINNGLEME_FILE_MESSAGES_ARRAY";
    public static final String PINNGLEME_MUSIC_ID = "lordedex_music";
    public static final String PINNGLEME_MUSIC_NAME = "Music";
    public static final String PURCHASED_BUCKET_ID = "PURCHASED_BUCKET_ID";
    public static final String QUICK_CHAT_ENABLE = "QUICK_CHAT_ENABLE";
    public static final String RATE_SHARE_INVITE_LAST_TIME = "RATE_SHARE_INVITE_LAST_TIME";
    public static final String RATE_SHARE_INVITE_LATER_INCREMENT = "RATE_SHARE_INVITE_LATER_INCREMENT";
    public static final String RATE_SHARE_INVITE_SCREEN_STATE = "RATE_SHARE_INVITE_SCREEN_STATE";
    public static final String RECENT_GROUP = "RECENT_GROUP";
    public static final String REFERRAL_CODE = "REFERRAL_CODE";
    public static final String SHARING_STICKER_ID = "SHARING_STICKER_ID";
    public static final String SHOW_CHAT_IN_VIDEO_CALL = "com.zalrebex.lordedex.SHOW_CHAT_IN_VIDEO_CALL";
    public static final String SHOW_STATUS_ICON = "SHOW_STATUS_ICON";
    public static final String STICKERS_GROUP_ID = "STICKERS_GROUP_ID";
    public static final String STICKER_BUCKET_IS_FAILED = "com.zalrebex.lordedex.STICKER_BUCKET_IS_FAILED";
    public static final String STICKER_BUCKET_IS_READY = "com.zalrebex.lordedex.STICKER_BUCKET_IS_READY";
    public static final String STICKER_BUCKET_PURCHASED = "com.zalrebex.lordedex.STICKER_BUCKET_PURCHASED";
    public static final String STICKER_COUNTRY_CODE = "STICKER_COUNTRY_CODE";
    public static final String STICKER_FEATURED_BUCKET_COMPLETE = "com.zalrebex.lordedex.STICKER_FEATURED_BUCKET_COMPLETE";
    public static final String STICKER_INVITE_AVAILABLE = "STICKER_INVITE_AVAILABLE";
    public static final String STICKER_SHARE_AVAILABLE = "STICKER_SHARE_AVAILABLE";
    public static final String SWITCH_TO_LEFT = "SWITCH_TO_LEFT";
    public static final String SYNCING = "SYNCING";
    public static final String SYNC_CONTACT = "SYNC_CONTACT";
    public static final String SYNC_DONE = "SYNC_DONE";
    public static final String TURN_ON_LOCAL_VIDEO = "TURN_ON_LOCAL_VIDEO";
    public static final String TURN_ON_LOW_BANDWIDTH_MODE = "TURN_ON_LOW_BANDWIDTH_MODE";
    public static final String TURN_ON_LOW_BANDWIDTH_MODE_CELLULAR = "TURN_ON_LOW_BANDWIDTH_MODE_CELLULAR";
    public static final String TURN_ON_LOW_BANDWIDTH_MODE_WI_WI = "TURN_ON_LOW_BANDWIDTH_MODE_WI_WI";
    public static final String TURN_ON_VOIP_BLOCKING = "TURN_ON_VOIP_BLOCKING";
    public static final String UPDATE_RECENT_STICKER_LIST = "com.zalrebex.lordedex.UPDATE_RECENT_STICKER_LIST";
    public static final String UPDATE_VIEW_AFTER_DOWNLOAD = "UPDATE_VIEW_AFTER_DOWNLOAD";
    public static final String USER_INDIVIDUAL_BACKGROUND = "USER_INDIVIDUAL_BACKGROUND";
    public static final String USER_PHONE_NUMBER_FOR_MEDIA = "USER_PHONE_NUMBER_FOR_MEDIA";

    public static final int NATIVE_STICKER_BUCKET_KAY = -1;
    public static final int FILE_RESULT_CODE = 1011;
    public static final int IMAGE_EDIT_RESULT_CODE = 1012;
    public static final int MAP_RESULT_CODE = 1013;
    public static final int PINNGLEME_MUSIC_NOTIFY_ID = 1099;
    public static int alertSize = 800;

    public static final boolean IS_ABOUT_CREDIT = true;
    public static final boolean IS_ASK_FOR_INVITE = true;
    public static final boolean IS_AUDIO_PIN = true;
    public static final boolean IS_AUTOSAVE_ENABLED_FORCHANNEL = true;
    public static final boolean IS_AUTO_CALL_VERIFICATION_ENABLED = true;
    public static final boolean IS_BALANCE_ENABLE = true;
    public static final boolean IS_CALL_BACK_ENABLED = true;
    public static final boolean IS_CALL_FORWARDING_ENABLED = true;
    public static final boolean IS_CALL_HISTORY_ON = true;
    public static final boolean IS_CALL_OUT_ENABLED = true;
    public static final boolean IS_DESKTOP_WEB_ENABLED = true;
    public static final boolean IS_FEATURED_STICKERS_ENABLED = true;
    public static final boolean IS_GETTING_STARTED_ENABLED = true;
    public static final boolean IS_GET_FREE_STICKERS = true;
    public static final boolean IS_GOOG_PLAY_PURCHASE_ENABLED = true;
    public static final boolean IS_GROUP_CALL_ENABLED = true;
    public static final boolean IS_LANGUAGE = true;
    public static final boolean IS_LOW_BANDWIDTH_ENABLED = true;
    public static final boolean IS_MY_FREE_MINUTES_ENABLED = true;
    public static final boolean IS_NOTIFY_WHO_JOINS = true;
    public static final boolean IS_PASSWORD_ENABLE = true;
    public static final boolean IS_PROMO_CODE = true;
    public static final boolean IS_RATES_INFO = true;
    public static final boolean IS_RATES_INFO_ACTIVITY = true;
    public static final boolean IS_RECENT_STIKERS_TAB_VISIBLE = true;
    public static final boolean IS_SCREEN_TAB_MORE_BALANCE_ENABLED = true;
    public static final boolean IS_SHORT_NUMBER_ENABLED = true;
    public static final boolean IS_SOUND_TYPE_ENABLED = true;
    public static final boolean IS_STICKER_MARKET_ENABLED = true;
    public static final boolean IS_STICKER_SMS_PURCHASE_ENABLED = true;
    public static final boolean IS_VIDEO_ENABLED = true;
    public static final boolean IS_WHY_APP_ENABLED = true;
    public static final boolean CAN_DELETE_REFERRAL = true;
    public static final boolean IS_FB = true;
    public static final boolean IS_STRIPE_PURCHASE_ENABLED = true;
    public static final boolean IS_FABRIC_EVENT_ON = false;
    public static final boolean IS_FIREBASE_EVENT_ON = false;
    public static final boolean IS_CRASHLYTICS_LOG_ENABLED = false;

    /** Server switches; the first true one wins in LordedexMeServicesURI.reDefineServer. */
    public static boolean USE_PROD_TEST_SERVER = false;
    public static boolean USE_LOCAL_TEST_SERVER = false;
    public static boolean USE_LOCAL_TEST_SERVER_24 = false;
    public static boolean USE_PROD_SERVER_FOR_TEST = false;
    public static boolean USE_REMOTE_TEST_SERVER = false;
    public static boolean USE_XMPP_SERVER = false;

    /** Signalling host; reDefineServer sets it with the chosen server. */
    public static String DEFAULT_XMPP_HOST = "media.service.example";

    /** The signalling servers the user can pick in the More tab (ServerFragment): the default host. */
    public static ArrayList<ServerObjectItem> serverObjectItems = new ArrayList<>(Collections.singletonList(new ServerObjectItem("Default", DEFAULT_XMPP_HOST)));

    /** Index in serverObjectItems of the server with this address, or -1. */
    public static int findServNameByAddr(String address) {
        for (int i = 0; i < serverObjectItems.size(); i++) {
            if (serverObjectItems.get(i).getAddress().equals(address)) {
                return i;
            }
        }
        return -1;
    }

    /** Time the call that woke the app from a push ends (ms), set by the push handler. */
    public static long FINAL_DURATION = 0;

    public static long timeInSecondsFromStartApplication = System.currentTimeMillis() / 1000;
}
