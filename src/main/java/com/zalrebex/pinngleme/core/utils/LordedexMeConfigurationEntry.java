/*
 * Collects preference keys and their default values as constants, with no methods and no instance
 * state. Most keys are built at class load by appending TAG to a fixed prefix. SHARED_PREF_NAME
 * holds that same TAG string, so editing TAG changes the key suffixes and that name together. A
 * default whose name matches a key, such as DEFAULT_NETWORK_USE_3G and NETWORK_USE_3G, is the
 * value paired with that key.
 */
package com.zalrebex.pinngleme.core.utils;

public class LordedexMeConfigurationEntry {

    /**
     * These three defaults pair with NETWORK_USE_3G, NETWORK_USE_WIFI and GENERAL_AUTOSTART
     * further down; the other defaults are in the Values block.
     */
    public static final boolean DEFAULT_NETWORK_USE_3G = true;

    public static final boolean DEFAULT_NETWORK_USE_WIFI = true;

    public static final boolean DEFAULT_GENERAL_AUTOSTART = true;

    /**
     * Every TAG-suffixed key and SHARED_PREF_NAME is built from this string. Changing it changes
     * all of those strings at once, and these keys then no longer match values saved under the old
     * strings.
     */
    private static final String TAG = "com.zalrebex.lordedex.core.c.b";

    /**
     * Unlike the final keys, this field and the other public static String fields without final
     * can be reassigned at run time, and every later reader then sees the new key.
     */
    public static String CONTINUE_TIMER_VERIFY = "CONTINUE_TIMER_VERIFY";
    public static final String SHOULD_SYNC_CONVERSATIONS = "SHOULD_SYNC_CONVERSATIONS";
    public static final String SHOULD_SYNC_UNREADS = "SHOULD_SYNC_UNREADS";
    public static final String CALL_OUT_ACTION = "CALL_OUT_ACTION";
    public static final String FROM_CALL_ACTIVITY = "FROM_CALL_ACTIVITY";
    public static final String TOOLTIP_TOP_CHANNELS = "TOOLTIP_TOP_CHANNELS";
    /**
     * Keys in this class join TAG in three ways: with a dot (as here), with no separator (e.g.
     * "SCREEN_REAL_HEIGHT" + TAG gives "SCREEN_REAL_HEIGHTcom.beint.lordedex.core.c.b"), or not at
     * all. Keep each exactly as written, because adding or removing a dot changes the key.
     */
    public static final String LAST_USER_RECENT_BADGE = "LAST_USER_RECENT_BADGE." + TAG;
    /**
     * These three keys carry no TAG suffix, so each one is exactly the bare string shown.
     */
    public static final String UPDATE_TS = "UPDATE_TS";
    public static final String FIRST_OPEN = "FIRST_OPEN";
    public static final String RTB_CLICK_ID_SENDED = "RTB_CLICK_ID_SENDED";

    public static final String IS_DUMMY_USER = "IS_DUMMY_USER." + TAG;
    public static final String DUMMY_USER_NUMBER = "DUMMY_USER_NUMBER." + TAG;

    /**
     * The stored key contains a _v330 segment that the field name lacks, unlike RTMP_PORT, so keep
     * the string exactly as written.
     */
    public static final String RTMP_HOST = "RTMP_HOST_v330." + TAG;
    public static final String RTMP_PORT = "RTMP_PORT." + TAG;

    public static final String SIP_HOST = "SIP_HOST." + TAG;
    public static final String SIP_PORT = "SIP_PORT." + TAG;

    public static final String PHONE_UDID = "PHONE_UDID." + TAG;

    public static final String IDENTITY_IMPU = "IDENTITY_IMPU." + TAG;
    public static final String NETWORK_PCSCF_HOST = "NETWORK_PCSCF_HOST." + TAG;
    public static final String NETWORK_USE_WIFI = "NETWORK_USE_WIFI." + TAG;
    public static final String NETWORK_USE_3G = "NETWORK_USE_3G." + TAG;
    public static final String GENERAL_USE_FFC = "GENERAL_USE_FFC." + TAG;
    public static final String GENERAL_AEC = "GENERAL_AEC." + TAG;
    public static final String GENERAL_AUTOSTART = "GENERAL_AUTOSTART." + TAG;
    public static final String GENERAL_FULL_SCREEN_VIDEO = "GENERAL_FULL_SCREEN_VIDEO." + TAG;
    public static final String GENERAL_INTERCEPT_OUTGOING_CALLS = "GENERAL_INTERCEPT_OUTGOING_CALLS." + TAG;
    public static final String GENERAL_AUDIO_PLAY_LEVEL = "GENERAL_AUDIO_PLAY_LEVEL." + TAG;

    public static final String IDENTITY_USERNAME = "IDENTITY_USERNAME." + TAG;
    public static final String IDENTITY_DISPLAY_NAME = "IDENTITY_DISPLAY_NAME." + TAG;
    public static final String IDENTITY_PASSWORD = "IDENTITY_PASSWORD." + TAG;
    public static final String LAST_IDENTITY_USERNAME = "LAST_IDENTITY_USERNAME." + TAG;
    public static final String LAST_IDENTITY_PASSWORD = "LAST_IDENTITY_PASSWORD." + TAG;
    /**
     * The field name and the stored key differ here: PHONE_NUMBER stores IDENTITY_PHONE_NUMBER
     * plus the dot and TAG. COUNTRY_NAME below gains the same IDENTITY_ prefix.
     */
    public static final String PHONE_NUMBER = "IDENTITY_PHONE_NUMBER." + TAG;
    public static final String MEGAPUSH_CLICK_ID_SENDED = "MEGAPUSH_CLICK_ID_SENDED." + TAG;
    public static final String IDENTITY_ZIP_CODE = "IDENTITY_ZIP_CODE." + TAG;
    public static final String SHARE_LINK = "SHARE_LINK." + TAG;
    public static final String INVITED_BY_ID = "INVITED_BY_ID." + TAG;
    public static final String IDENTITI_CALL_NUMBER = "IDENTITI_CALL_NUMBER." + TAG;
    public static final String IDENTITY_VERIFY_NUMBER = "IDENTITY_VERIFY_NUMBER." + TAG;
    public static final String CALLING_NUMBER = "CALLING_NUMBER." + TAG;
    public static final String SCREEN_WIDHT = "SCREEN_WIDHT." + TAG;
    public static final String SCREEN_HEIGHT = "SCREEN_HEIGHT." + TAG;
    public static final String SCREEN_REAL_HEIGHT = "SCREEN_REAL_HEIGHT" + TAG;
    public static final String SCREEN_REAL_WIDHT = "SCREEN_REAL_WIDHT" + TAG;
    public static final String VIDEO_CONVERT_PREVIOUS_OK = "VIDEO_CONVERT_PREVIOUS_OK" + TAG;
    public static final String STICKER_ROW_WIDHT = "STICKER_ROW_WIDHT." + TAG;
    public static final String VERIFY_USER_PIN = "VERIFY_USER_PIN." + TAG;
    public static final String COUNTRY_NAME = "IDENTITY_COUNTRY_NAME." + TAG;
    public static final String CHANGET_NUMBER = "CHANGET_NUMBER." + TAG;
    public static final String CHANGET_COUNTRY = "CHANGET_COUNTRY." + TAG;
    public static final String CHANGET_ZIP_CODE = "CHANGET_ZIP_CODE." + TAG;
    public static final String CHOOSEN_COUNRTY_ZIP_CODE = "CHOOSEN_COUNRTY_ZIP_CODE" + TAG;
    public static final String CHECKING_DURATION = "CHECKING_DURATION" + TAG;
    public static final String CALL_ID = "CALL_ID" + TAG;
    public static final String CHECKING_CLI = "CHECKING_CLI" + TAG;
    public static final String CHECKING_TIMER_INTERVAL = "CHECKING_TIMER_INTERVAL" + TAG;
    /**
     * The stored string is AUDIO_SETTINGS, with a trailing S that the field name lacks.
     */
    public static final String AUDIO_SETTING = "AUDIO_SETTINGS" + TAG;
    public static final String NETWORK_XMPP = "NETWORK_XMPP" + TAG;

    /**
     * Holds exactly the TAG string, so it equals the suffix that most keys above end with.
     */
    public static final String SHARED_PREF_NAME = TAG;

    /*
     * Values
     */

    public static final String DEFAULT_PHONE_UDID = "";

    /**
     * DEFAULT_SIP_HOST and DEFAULT_NETWORK_PCSCF_HOST hold the same string as separate constants,
     * so editing one leaves the other unchanged.
     */
    public static final String DEFAULT_NETWORK_REALM = "sip2.voip-service.example";
    public static final String DEFAULT_SIP_HOST = "voip-service.example";
    public static final String DEFAULT_NETWORK_XMPP = "msg.voip-service.example";
    public static final String DEFAULT_NETWORK_PCSCF_HOST = "voip-service.example";

    public static final boolean DEFAULT_GENERAL_USE_FFC = true;
    public static final boolean DEFAULT_GENERAL_FULL_SCREEN_VIDEO = true;
    public static final boolean DEFAULT_GENERAL_INTERCEPT_OUTGOING_CALLS = true;
    /**
     * This is the only float constant in the class; every other constant is a boolean or a String.
     * It pairs with the GENERAL_AUDIO_PLAY_LEVEL key.
     */
    public static final float DEFAULT_GENERAL_AUDIO_PLAY_LEVEL = 0.25f;
    public static final boolean DEFAULT_GENERAL_AEC = false;


    public static final String DEFAULT_IDENTITY_DISPLAY_NAME = "";
    public static final String DEFAULT_IDENTITY_IMPI = "";
    public static final String DEFAULT_IDENTITY_PASSWORD = "DEFAULT_PASSWORD_PLACEHOLDER";

    public static String LAST_USER_NAME_FORGOT = "LAST_USER_NAME_FORGOT";

    public static String TIME_REMINDER = "TIME_REMINDER";
    public static String IS_FROM_AUDIO_PIN_VERIFY = "IS_FROM_AUDIO_PIN_VERIFY";
    public static String VALID_NUMBER_FOR_VERIFY_PAGE = "VALID_NUMBER_FOR_VERIFY_PAGE";
    public static String IS_VALID_NUMBER = "IS_VALID_NUMBER";

    public static String IS_FROM_AUDIO_PIN_FORGOT = "IS_FROM_AUDIO_PIN_FORGOT";
    /**
     * The stored key is NEW_COUBTRY, which does not match the field name. Values are found only
     * under that exact spelling, so keep it as written.
     */
    public static String NEW_COUNTRY = "NEW_COUBTRY";
    public static String NEW_ZIP_CODE = "NEW_ZIP_CODE";
    /**
     * These four keys are lower-case strings without TAG, unlike the upper-case keys above.
     */
    public static String PROPERTY_LAST_SDK_VERSION = "sdkVersion";
    public static String PROPERTY_REG_ID = "registration_id";
    public static String PROPERTY_APP_VERSION = "appVersion";
    public static String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
    public static String FRAGMENT_CLOSE_TIME ="FRAGMENT_CLOSE_TIME";

    public static String DISPLAY_SIZE = "DISPLAY_SIZE";
}
