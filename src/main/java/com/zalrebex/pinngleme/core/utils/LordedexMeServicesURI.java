/*
 * Holds the app's server endpoint addresses as public static strings, most of them a scheme
 * prefix, a host and a path joined together. At class load each URL is built from HTTP_HTTPS,
 * SERVICE_DOMANE and the two roots BASE_URL and BASE_URL_FOR_LOGIN_WHITE_LABLE, which gives the
 * HTTPS production host. reDefineServer reads the server flags in LordedexMeConstants and sets the
 * scheme, the domain and LordedexMeConstants.DEFAULT_XMPP_HOST. It then reassigns the URL fields
 * from those values. Callers read the fields directly, so the flags must be set and reDefineServer
 * called before a URL is read for the chosen server, and strings already copied out by a caller
 * keep the old address.
 */
package com.zalrebex.pinngleme.core.utils;

public class LordedexMeServicesURI {
	
	/**
	 * The scheme prefix put in front of every server URL. It is not final because reDefineServer
	 * switches it between HTTP and HTTPS. Each URL reads it only when that URL is assigned, so
	 * changing this field alone does not alter strings already built.
	 */
	public static String HTTP_HTTPS = "https://";
	
	/**
	 * The host, a name or an IP, placed after the scheme. Static fields are initialised in textual
	 * order and Java rejects simple-name forward references in initialisers, so this field and
	 * HTTP_HTTPS must stay above every URL built from them.
	 */
	public static String SERVICE_DOMANE = "pay.service.example";
	
	public static final String SERVICE_DOMANE_ODESSA_IP = "pay.service.example";
	
	/**
	 * The host the local-test branch of reDefineServer copies into SERVICE_DOMANE.
	 */
	public static String SERVICE_DOMANE_ODESSA_LOCAL = "203.0.113.165";
	
	public static final String SERVICE_DOMANE_ODESSA_LOCAL_PORT = ":8080";
	
	public static final String SERVICE_DOMANE_PRODUCTION = "pay.service.example";
	
	public static final String SERVICE_DOMANE_REMOTE_TEST = "203.0.113.100";
	
	public static String BASE_URL = HTTP_HTTPS + SERVICE_DOMANE + "/pinngleServices/v2/";

	public static String LORDEDEX_SERVICES_ROOT_PATH = "lordedexServices";
	
	public static String LORDEDEX_SERVICES_URL = HTTP_HTTPS + SERVICE_DOMANE + "/lordedexServices/";
		
	public static String LORDEDEX_SERVICES_URL_LOCAL = "http://203.0.113.165:8080/lordedexServices/";
	
	public static String LORDEDEX_SERVICES_URL_PROD_TEST = "http://203.0.113.165:8080/lordedexServices/";
	
	public static String LORDEDEX_SERVICES_URL_PRODUCTION_FOR_TEST = "http://services-env.test.example";
	
	public static String LORDEDEX_SERVICES_URL_REMOTE_TEST = "http://203.0.113.100/lordedexServices/";

	/** Host of the call-rates service (country list and a country's prices). */
	public static String RATES_SERVICE_DOMAIN = "rates.service.example";

	/** The virtual-numbers (DID) page the More tab opens in its web view. */
	public static String VIRTUAL_NUMBERS_PAGE = "https://billing.example/lordedexServices/did-numbers.html";

	/** Address of the S3 storage the file transfers use; null keeps the SDK's own endpoint. */
	public static String AWS_S3_ENDPOINT = null;

	/**
	 * HTTP and HTTPS are the two constant prefixes reDefineServer copies into HTTP_HTTPS. HTTP is
	 * also the text it strips from LORDEDEX_SERVICES_URL_PRODUCTION_FOR_TEST.
	 */
	public static final String HTTP = "http://";
	
	public static final String HTTPS = "https://";

	/**
	 * The second root, under "/lordedexServices/pn/" rather than "/pinngleServices/v2/". The
	 * white-label endpoints below append their segments to it.
	 */
	public static String BASE_URL_FOR_LOGIN_WHITE_LABLE = HTTP_HTTPS + SERVICE_DOMANE + "/lordedexServices/pn/";
	
	public static String FB_SHARE_URL = HTTP_HTTPS + SERVICE_DOMANE + "/lordedexServices/fb/stshare";
	
	/**
	 * Each URL from here on is a finished string made when the field is assigned, so it does not
	 * follow later changes to BASE_URL. For that reason reDefineServer repeats every one of these
	 * assignments. A new endpoint must be added in both places, or it keeps the load-time server.
	 */
	public static String LOGIN = BASE_URL + "login";
	
	public static String LOGIN_NEW = BASE_URL + "login3";
	
	public static String LOGIN_REGISTER_NEW_USER =  BASE_URL + "register3";
	
	public static String LOGIN_REGISTER_NEW_USER_WHITE_LABLE =  BASE_URL_FOR_LOGIN_WHITE_LABLE + "register4";
	
	public static String IS_PINNGLEME_NUMBER = BASE_URL + "isuserregistered";
	
	public static String REG_STATUS =  BASE_URL + "regstatus";
	
	public static String CHECK_NUMBER =  BASE_URL + "checknumber";
	
	public static String GET_ROOM_INFO = BASE_URL + "getRoomInfo";
	
	/**
	 * Appends two path segments, giving ".../pinngleServices/v2/checkNumbers/pn" at load.
	 */
	public static String CHECK_NUMBERS =  BASE_URL + "checkNumbers/pn";
	
	public static String CHECK_NUMBER_WHITE_LABLE =  BASE_URL_FOR_LOGIN_WHITE_LABLE + "checknumber";
		
	public static String IS_USER_REGISTRED = BASE_URL + "isreguser";
	
	public static String REQUEST_NEW_CODE = BASE_URL + "requestnewcode";
	
	public static String SEND_INVITE_SMS = BASE_URL + "sendinvite";
	
	public static String SEND_SMS = BASE_URL + "sendsms";

	public static String GET_ACTIVE_ROAMING_NUMBER = BASE_URL + "getactiveroamingnumber";
	
	public static String DELETE_ROAMING_NUMBER = BASE_URL + "deleteroamingnumber";
	
	public static String EDIT_ROAMING_NUMBER = BASE_URL + "editroamingnumber";
	
	public static String GET_ROAMING_NUMBER_LIST = BASE_URL + "getroaminglist";
	
	public static String SET_ACTIVE_ROAMING_NUMBER = BASE_URL + "setroamingactive";
	
	public static String DELETE_ROAMING_NUMBER_BY_ISO = BASE_URL + "deleteroamingnumberiso";
	
	public static String EDIT_ROAMING_NUMBER_BY_ISO = BASE_URL + "editroamingnumberiso";
	
	public static String GET_ROAMING_NUMBER_LIST_BY_ISO = BASE_URL + "getroaminglistiso";
	
	public static String SET_ACTIVE_ROAMING_NUMBER_BY_ISO = BASE_URL + "setroamingactiveiso";
	
	public static String REGISTER_PUSH = BASE_URL + "registerpushnotification";
	
	public static String UNREGISTER_PUSH = BASE_URL + "unregistrpushnotification";
 	
	public static String SEND_PUSH = BASE_URL + "sendpushnotification";

	public static String ADD_CONTACT = BASE_URL + "addcontact2";
	
	public static String ADD_CONTACTS = BASE_URL + "addcontacts";
	
	public static String DELETE_CONTACT = BASE_URL + "deletecontact2";
	
	public static String DELETE_CONTACTS = BASE_URL + "deletecontacts";
	
	public static String UPDATE_CONTACT = BASE_URL + "updatecontact2";
	
	public static String UPDATE_CONTACTS = BASE_URL + "updatecontacts";
	
	public static String ADD_CONTACT_TO_FAVORITE = BASE_URL + "addtofavorite2";
	
	public static String DIFF_CONTACTS = BASE_URL + "diffcontacts2";
	
	public static String IMPORT_CONTACT = BASE_URL + "importcontact2";
	
	public static String IMPORT_CONTACTS = BASE_URL + "importcontacts";

	/**
	 * GET_MISSED_CALLS, GET_AUDIO_SETTINGS and GET_BALANCE are bare segment names with no scheme
	 * or host. Whoever uses them supplies the rest of the address, and the server choice does not
	 * affect them.
	 */
	public static String GET_MISSED_CALLS = "getmissedcalls";
	
	public static String GET_AUDIO_SETTINGS = "getaudiosettings";
	
	public static String SET_JOIN_SETTING = BASE_URL + "setusersettings";
	
	public static String GET_BALANCE = "getuserbalance";
	
	/**
	 * The full-URL form of the same "getuserbalance" segment that GET_BALANCE holds bare.
	 */
	public static String GET_BALANCE_XMPP = BASE_URL + "getuserbalance";
	
	public static String GET_PAID_CHANNELS =  "getPaidChannels";
	
	/**
	 * Reads GET_PAID_CHANNELS, so that field must be assigned first. The same holds for
	 * GET_PAID_CHANNEL_BALANCE_XMPP and BUY_CHANNEL_XMPP with their bare names.
	 */
	public static String GET_PAID_CHANNELS_XMPP = BASE_URL + GET_PAID_CHANNELS;
	
	public static String GET_PAID_CHANNEL_BALANCE =  "getEntityBalance";
	
	public static String GET_PAID_CHANNEL_BALANCE_XMPP = BASE_URL + GET_PAID_CHANNEL_BALANCE;

	public static String BUY_CHANNEL = "buyChannel";
	
	public static String BUY_CHANNEL_XMPP = BASE_URL + BUY_CHANNEL;
	
	public static String NO_CODE = BASE_URL + "nocode";
		
	public static String CALLBACK = BASE_URL + "callback";
		
	public static String GET_SETTINGS = BASE_URL + "settings";
	
	public static String LOCATION = BASE_URL + "location2";
	
	public static String USER_PROMOTIONS = BASE_URL + "getuserpromotions";
	
	public static String USER_FREE_MINUTES = BASE_URL + "getuserfreeminutes";
		
	public static String SHARE_LINK_TEST = BASE_URL + "text";
	
	public static String SET_USER_FRIENDS = HTTP_HTTPS + "share.example/lordedexServices/fb/share";
	
	public static String SET_USER_VK_FRIENDS = HTTP_HTTPS + "share.example/lordedexServices/vk/share";
	
	public static String VERIFY_USER = BASE_URL + "verifyuser";
	
	public static String GET_VERIFY_CODE_BY_SMS_FOGOTE_PASSVORD = BASE_URL + "getforgotcodesms";
	
	public static String PIN_LANGUAGE = BASE_URL + "pinlanguage";
	
	public static String PROMOTION_STATUS = BASE_URL + "prmotionstatus";
	
	public static String USER_PROMOTION_BY_COUNTRY = BASE_URL + "getuserpromotionbycountry";

	public static String RATE_USER = BASE_URL + "rateuser";
	
	public static String GET_USER_MINING =  BASE_URL + "getUserMining";
	
	public static String SET_VERIFY_NEW =  BASE_URL + "setverify";
	
	public static String GET_VERIFY_NEW_WHITE_LABLE =  BASE_URL_FOR_LOGIN_WHITE_LABLE + "getverify4";
	
	public static String SET_VERIFY_NEW_WHITE_LABLE =  BASE_URL_FOR_LOGIN_WHITE_LABLE + "setverify";

	public static String SET_VERIFY_CALL_WHITE_LABLE =  BASE_URL_FOR_LOGIN_WHITE_LABLE + "setverifycall4";
	
	/* get stickers list */
	public static String GET_STICKERS_LIST = BASE_URL + "packagebycountryvirus";
	
	/* get sticker package */
	public static String GET_STICKER_PACKAGE = BASE_URL + "getpackage";
	
	/* get my purchased stickers */
	public static String GET_MY_PURCHASED_STICKERS = BASE_URL + "getmystickers";

	/* get stickers country */
	public static String GET_STICKERS_COUNTRY = BASE_URL + "getStickersCountry";
	
	/* buy sticker */
	public static String BUY_STICKER_FROM_BALANCE = BASE_URL + "androidpayments";
		
	/* add and remove block contact */
	public static String BLOCK_CONTACT_REMOVE_BLOCK_CONTACT = BASE_URL + "blockcontacts";
	
	/* get block contacts list */
	public static String GET_BLOCK_CONTACTS_LIST = BASE_URL + "blockcontacts";
	
	/** Enter Referral Code */
	public static String ENTER_REFERRAL_CODE = BASE_URL + "addReseller";

	/** Enter Promo Code */
	public static String ENTER_PROMO_CODE = BASE_URL + "chargingCard";
	
	/** get rates country list */
	public static String GET_RATES_COUNTRY_LIST = HTTP_HTTPS + RATES_SERVICE_DOMAIN + "/rates/getPrices_Phone";
	
	public static String GET_CHOOSE_COUNTRY_INFO = HTTP_HTTPS + RATES_SERVICE_DOMAIN + "/rates/getPrices_PhoneCountry";

	public static String GET_CALL_BONUS_RATE = BASE_URL + "getBonusRate";
	
	public static String GET_CALL_OUT_CALL_BACK_PRICE = BASE_URL + "getCallPrice";
	
	public static String GET_CALL_OUT_CALL_BACK_PRICE_2 = BASE_URL + "getCallPrice2";

	/** edit user profile info */
	public static String USER_PROFILE_EDIT = BASE_URL + "profileEdit";
	
	/** get user profile info */
	public static String GET_USER_PROFILE = BASE_URL + "profileGet";
	
	/** Validate purchase method */
	public static String VALIDATE_PURCHASE = BASE_URL + "androidPurchases";

	public static String CHECK_PURCHASES_LIMIT = BASE_URL + "checkPurchasesLimit";

	public static String STRIPE_KEY_GET = BASE_URL + "stripeKey";
	
	public static String STRIPE_PAYMENT = BASE_URL + "stripePayment";

	/** QR CODE **/
	public static String QR_CODE = BASE_URL + "qr_app";
	
	public static String DELETE_ACCOUNT = BASE_URL + "deleteUser";

	public static String GET_USER_BONUS = BASE_URL + "getUserBonus2Pn";
	
	public static String ADD_USER_BONUS = BASE_URL + "addUserBonusPn";
	
	public static String GET_BONUS_PROPERTIES = BASE_URL + "getBonusProp";
	
	public static String GET_BONUS_SETTINGS = BASE_URL + "getLordedexBonusSettings";
	
	/** Lordedex Push Services Private Flow */
	public static String WAKE_UP_FOR_CHECK_CALS = HTTP_HTTPS + SERVICE_DOMANE + "/lordedexServices/wakeUp";

	/**
	 * The push-flow URLs sit directly under "/lordedexServices/", not under the "/v2/" root.
	 */
	public static String SEND_NUMBERS_LIST = HTTP_HTTPS + SERVICE_DOMANE + "/lordedexServices/sendCli";
	
	/**
	 * This one sits under "/pinngleServices/" without "/v2/". That is why it is joined from the
	 * scheme and domain rather than from BASE_URL.
	 */
	public static String WAKE_UP_FOR_SEND_RECENT_LIST = HTTP_HTTPS + SERVICE_DOMANE + "/pinngleServices/wakeUp2";

	public static String WAIT_CALL_ANSWER = HTTP_HTTPS + SERVICE_DOMANE + "/lordedexServices/waitCallAnswer";
	
	/** PublicChannel */
	public static String LOAD_CHANNEL_MESSAGES =  BASE_URL + "publicChatGetOlder";
	
	public static String LOAD_CHANNEL_OFFLINE_MESSAGES = BASE_URL + "publicChatGetNewer";
	
	public static String LOAD_CHANNEL_MESSAGE_LIKES = BASE_URL + "publicChatLike";

	/** Get signed URL */
	public static String GET_SIGNED_URL_AWS = BASE_URL + "getSignedUrl";
	
	/** new  API */
	public static String LOAD_ALL_CONVERSATION_LIST =  BASE_URL + "getLastConversationList";
	
	public static String LOAD_PRIVATE_CONVERSATION_LIST =  BASE_URL + "getLastPrivateConversationList";
	
	public static String LOAD_ALL_NEW_MESSAGES =  BASE_URL + "getNewMessages";
	
	public static String LOAD_CONVERSATION_OLD_MESSAGES =  BASE_URL + "getOldMessages";
	
	public static String LOAD_HASHTAGS_LIST =  BASE_URL + "getHashtags";

	public static String GET_SYNC_UPDATES =  BASE_URL + "getSyncUpdates";
	
	public static String SHARE_GENERATE = BASE_URL + "generateShareCode";

	/**
	 * Ends in an open query parameter, and the caller appends the share code. The code goes in
	 * exactly as given, so any character reserved in a query must already be encoded.
	 */
	public static String SHARE_SEND_INVITED_ID = BASE_URL + "sendInvitationReward?shareCode=";

	// change user password
	public static String CHANGE_USER_PASSWORD = BASE_URL + "changePassword";
	
	/**
	 * Picks the target server from the LordedexMeConstants flags and also sets
	 * LordedexMeConstants.DEFAULT_XMPP_HOST. It then rebuilds the URL fields from the new scheme
	 * and domain. Fields are reassigned one at a time without locking. A thread reading during the
	 * call can see some URLs for the old server and some for the new one.
	 */
	public static void reDefineServer(){
		
		 // The flags are tested in this order and the first true one wins. If both
		 // USE_PROD_TEST_SERVER and USE_REMOTE_TEST_SERVER are true, the prod-test branch runs and
		 // the remote flag is ignored.
		 if(LordedexMeConstants.USE_PROD_TEST_SERVER) {
			 	SERVICE_DOMANE = SERVICE_DOMANE_PRODUCTION;
				LordedexMeConstants.DEFAULT_XMPP_HOST = "xmpp-prodtest.example";
			 	// Every branch sets all three values: domain, XMPP host and scheme. This means
			 	// nothing carries over from an earlier call that chose a different server.
			 	HTTP_HTTPS = HTTPS; 
		} else if (LordedexMeConstants.USE_LOCAL_TEST_SERVER) {
				SERVICE_DOMANE = SERVICE_DOMANE_ODESSA_LOCAL; 
				LordedexMeConstants.DEFAULT_XMPP_HOST = "203.0.113.88";
			 	HTTP_HTTPS = HTTP; 
		} else if (LordedexMeConstants.USE_LOCAL_TEST_SERVER_24) {
				SERVICE_DOMANE = SERVICE_DOMANE_PRODUCTION;
				LordedexMeConstants.DEFAULT_XMPP_HOST = "203.0.113.24";
			 	HTTP_HTTPS = HTTP; 
		} else if (LordedexMeConstants.USE_PROD_SERVER_FOR_TEST) {
				// Unlike the other branches, this one assigns a whole value that already contains
				// its own scheme. That scheme is dropped here, so the prefix added below is not doubled.
				SERVICE_DOMANE = LORDEDEX_SERVICES_URL_PRODUCTION_FOR_TEST.replace(HTTP, "");
			 	LordedexMeConstants.DEFAULT_XMPP_HOST = "203.0.113.86";
			 	HTTP_HTTPS = HTTP; 
		} else if (LordedexMeConstants.USE_REMOTE_TEST_SERVER) {
			SERVICE_DOMANE = SERVICE_DOMANE_REMOTE_TEST;
			LordedexMeConstants.DEFAULT_XMPP_HOST = "203.0.113.28";
			HTTP_HTTPS = HTTP;
		} else {
			    // Same scheme and domain as the load-time field values. With no flag set, every
			    // URL this method rebuilds ends up equal to its initial value, and only
			    // DEFAULT_XMPP_HOST is newly written.
			    SERVICE_DOMANE = SERVICE_DOMANE_PRODUCTION;
			 	LordedexMeConstants.DEFAULT_XMPP_HOST = "media.service.example";
				HTTP_HTTPS = HTTPS;
		
		}
		 
		// The two roots are rebuilt first because nearly every line below reads them. Moving an
		// endpoint above these lines would build it from the previous server.
		BASE_URL = HTTP_HTTPS + SERVICE_DOMANE + "/pinngleServices/v2/";
		
		BASE_URL_FOR_LOGIN_WHITE_LABLE = HTTP_HTTPS + SERVICE_DOMANE + "/lordedexServices/pn/";
		
		FB_SHARE_URL = HTTP_HTTPS + SERVICE_DOMANE + "/lordedexServices/fb/stshare";
		
		LOGIN = BASE_URL + "login";
		
		LOGIN_NEW = BASE_URL + "login3";
		
		LOGIN_REGISTER_NEW_USER =  BASE_URL + "register3";
		
		LOGIN_REGISTER_NEW_USER_WHITE_LABLE =  BASE_URL_FOR_LOGIN_WHITE_LABLE + "register4";	
		
		IS_PINNGLEME_NUMBER = BASE_URL + "isuserregistered";
		
		REG_STATUS =  BASE_URL + "regstatus";
		
		CHECK_NUMBER =  BASE_URL + "checknumber";
		
		GET_ROOM_INFO = BASE_URL + "getRoomInfo";
		
		CHECK_NUMBERS =  BASE_URL + "checkNumbers/pn";
		
		CHECK_NUMBER_WHITE_LABLE =  BASE_URL_FOR_LOGIN_WHITE_LABLE + "checknumber";
											
		IS_USER_REGISTRED = BASE_URL + "isreguser";
		
		REQUEST_NEW_CODE = BASE_URL + "requestnewcode";
		
		SEND_INVITE_SMS = BASE_URL + "sendinvite";
		
		SEND_SMS = BASE_URL + "sendsms";
		
		GET_ACTIVE_ROAMING_NUMBER = BASE_URL + "getactiveroamingnumber";
		
		DELETE_ROAMING_NUMBER = BASE_URL + "deleteroamingnumber";
		
		EDIT_ROAMING_NUMBER = BASE_URL + "editroamingnumber";
		
		GET_ROAMING_NUMBER_LIST = BASE_URL + "getroaminglist";
		
		SET_ACTIVE_ROAMING_NUMBER = BASE_URL + "setroamingactive";
		
		DELETE_ROAMING_NUMBER_BY_ISO = BASE_URL + "deleteroamingnumberiso";
		
		EDIT_ROAMING_NUMBER_BY_ISO = BASE_URL + "editroamingnumberiso";
		
		GET_ROAMING_NUMBER_LIST_BY_ISO = BASE_URL + "getroaminglistiso";
		
		SET_ACTIVE_ROAMING_NUMBER_BY_ISO = BASE_URL + "setroamingactiveiso";
		
		REGISTER_PUSH = BASE_URL + "registerpushnotification";
		
		UNREGISTER_PUSH = BASE_URL + "unregistrpushnotification";
	 	
		SEND_PUSH = BASE_URL + "sendpushnotification";

		ADD_CONTACT = BASE_URL + "addcontact2";
		
		ADD_CONTACTS = BASE_URL + "addcontacts";
		
		DELETE_CONTACT = BASE_URL + "deletecontact2";
		
		DELETE_CONTACTS = BASE_URL + "deletecontacts";
		
		UPDATE_CONTACT = BASE_URL + "updatecontact2";
		
		UPDATE_CONTACTS = BASE_URL + "updatecontacts";
		
		ADD_CONTACT_TO_FAVORITE = BASE_URL + "addtofavorite2";
		
		DIFF_CONTACTS = BASE_URL + "diffcontacts2";
		
		IMPORT_CONTACT = BASE_URL + "importcontact2";
		
		IMPORT_CONTACTS = BASE_URL + "importcontacts";

		// These bare segments contain no server part, so reassigning them leaves their values
		// unchanged.
		GET_MISSED_CALLS = "getmissedcalls";
		
		GET_AUDIO_SETTINGS = "getaudiosettings";
		
		SET_JOIN_SETTING = BASE_URL + "setusersettings";
		
		GET_BALANCE = "getuserbalance";
		
		GET_BALANCE_XMPP = BASE_URL + "getuserbalance";
		
		GET_PAID_CHANNELS = "getPaidChannels";
		
		// Uses the GET_PAID_CHANNELS value assigned just above. The two lines must keep this
		// order, and so must the entity-balance and buy-channel pairs.
		GET_PAID_CHANNELS_XMPP = BASE_URL + GET_PAID_CHANNELS;
		
		GET_PAID_CHANNEL_BALANCE = "getEntityBalance";
		
		GET_PAID_CHANNEL_BALANCE_XMPP = BASE_URL + GET_PAID_CHANNEL_BALANCE;

		BUY_CHANNEL = "buyChannel";
		
		BUY_CHANNEL_XMPP = BASE_URL +  BUY_CHANNEL;
		
		NO_CODE = BASE_URL + "nocode";
			
		CALLBACK = BASE_URL + "callback";
			
		GET_SETTINGS = BASE_URL + "settings";
		
		LOCATION = BASE_URL + "location2";
		
		USER_PROMOTIONS = BASE_URL + "getuserpromotions";
		
		USER_FREE_MINUTES = BASE_URL + "getuserfreeminutes";
			
		SHARE_LINK_TEST = BASE_URL + "text";
		
		// Only the scheme changes here, since the share host is fixed.
		SET_USER_FRIENDS = HTTP_HTTPS + "share.example/lordedexServices/fb/share";
		
		SET_USER_VK_FRIENDS = HTTP_HTTPS + "share.example/lordedexServices/vk/share";
		
		VERIFY_USER = BASE_URL + "verifyuser";
		
		GET_VERIFY_CODE_BY_SMS_FOGOTE_PASSVORD = BASE_URL + "getforgotcodesms";
		
		PIN_LANGUAGE = BASE_URL + "pinlanguage";
		
		PROMOTION_STATUS = BASE_URL + "prmotionstatus";
		
		USER_PROMOTION_BY_COUNTRY = BASE_URL + "getuserpromotionbycountry";

		RATE_USER = BASE_URL + "rateuser";
		
		GET_USER_MINING =  BASE_URL + "getUserMining";
		
		SET_VERIFY_NEW = BASE_URL + "setverify";
		
		GET_VERIFY_NEW_WHITE_LABLE =  BASE_URL_FOR_LOGIN_WHITE_LABLE + "getverify4";
			
		SET_VERIFY_NEW_WHITE_LABLE =  BASE_URL_FOR_LOGIN_WHITE_LABLE + "setverify";
		
		SET_VERIFY_CALL_WHITE_LABLE =  BASE_URL_FOR_LOGIN_WHITE_LABLE + "setverifycall4";
		
		/* get stickers list */
		GET_STICKERS_LIST = BASE_URL + "packagebycountryvirus";
		
		/* get sticker package */
		GET_STICKER_PACKAGE = BASE_URL + "getpackage";
		
		/* get my purchased stickers */
		GET_MY_PURCHASED_STICKERS = BASE_URL + "getmystickers";
		
		/* get stickers country */
		GET_STICKERS_COUNTRY = BASE_URL + "getStickersCountry";
				
		/* buy sticker */
		BUY_STICKER_FROM_BALANCE = BASE_URL + "androidpayments";
		
		/* add and remove block contact */
		BLOCK_CONTACT_REMOVE_BLOCK_CONTACT = BASE_URL + "blockcontacts";
		
		/* get block contacts list */
		GET_BLOCK_CONTACTS_LIST = BASE_URL + "blockcontacts";
		
		/** Enter Referral Code */
		ENTER_REFERRAL_CODE = BASE_URL + "addReseller";
		
		/** Enter Promo Code */
		ENTER_PROMO_CODE = BASE_URL + "chargingCard";
		
		/** get rates country list */
		GET_RATES_COUNTRY_LIST = HTTP_HTTPS + RATES_SERVICE_DOMAIN + "/rates/getPrices_Phone";
		
		/** get choosed country info */
		GET_CHOOSE_COUNTRY_INFO = HTTP_HTTPS + RATES_SERVICE_DOMAIN + "/rates/getPrices_PhoneCountry";
		
		/** get call bonus rate */
		GET_CALL_BONUS_RATE = BASE_URL + "getBonusRate";
		
		/** get call out call back rate */
		GET_CALL_OUT_CALL_BACK_PRICE = BASE_URL + "getCallPrice";
		
		/** get call out call back rate 2 */
		GET_CALL_OUT_CALL_BACK_PRICE_2 = BASE_URL + "getCallPrice2";

		/** edit user profile info */
		USER_PROFILE_EDIT = BASE_URL + "profileEdit";
		
		/** get user profile info */
		GET_USER_PROFILE = BASE_URL + "profileGet";
		
		/** validate purchase */
		VALIDATE_PURCHASE = BASE_URL + "androidPurchases";

		// Each remaining endpoint hangs from the BASE_URL rebuilt at the top of this method.
		CHECK_PURCHASES_LIMIT = BASE_URL + "checkPurchasesLimit";

		STRIPE_KEY_GET = BASE_URL + "stripeKey";
	
		STRIPE_PAYMENT = BASE_URL + "stripePayment";
	
		/** QR CODE **/
		QR_CODE = BASE_URL + "qr_app";
		
		DELETE_ACCOUNT = BASE_URL + "deleteUser";

		GET_USER_BONUS = BASE_URL + "getUserBonus2Pn";
		
		ADD_USER_BONUS = BASE_URL + "addUserBonusPn";

		GET_BONUS_PROPERTIES = BASE_URL + "getBonusProp";

		GET_BONUS_SETTINGS = BASE_URL + "getLordedexBonusSettings";
		
		/** Lordedex Push Services Private Flow */
		WAKE_UP_FOR_CHECK_CALS = HTTP_HTTPS + SERVICE_DOMANE + "/lordedexServices/wakeUp";

		// Like the other push-flow URLs, this is joined from the new scheme and domain, not from
		// BASE_URL.
		SEND_NUMBERS_LIST = HTTP_HTTPS + SERVICE_DOMANE + "/lordedexServices/sendCli";
		
		// Rebuilt under "/pinngleServices/" without "/v2/", matching its field declaration.
		WAKE_UP_FOR_SEND_RECENT_LIST = HTTP_HTTPS + SERVICE_DOMANE + "/pinngleServices/wakeUp2";

		WAIT_CALL_ANSWER = HTTP_HTTPS + SERVICE_DOMANE + "/lordedexServices/waitCallAnswer";
		
		/** PublicChannel */
		LOAD_CHANNEL_MESSAGES =  BASE_URL + "publicChatGetOlder"; 
		
		LOAD_CHANNEL_OFFLINE_MESSAGES = BASE_URL + "publicChatGetNewer";
		
		LOAD_CHANNEL_MESSAGE_LIKES = BASE_URL + "publicChatLike";
		
		/** Get signed URL */
		GET_SIGNED_URL_AWS = BASE_URL + "getSignedUrl";
		
		/** new api */
		LOAD_ALL_CONVERSATION_LIST =  BASE_URL + "getLastConversationList";
		
		LOAD_PRIVATE_CONVERSATION_LIST =  BASE_URL + "getLastPrivateConversationList";
		
		LOAD_ALL_NEW_MESSAGES =  BASE_URL + "getNewMessages";
		
		LOAD_CONVERSATION_OLD_MESSAGES =  BASE_URL + "getOldMessages";
		
		LOAD_HASHTAGS_LIST =  BASE_URL + "getHashtags";
		
		GET_SYNC_UPDATES =  BASE_URL + "getSyncUpdates";
		
		SHARE_GENERATE = BASE_URL + "generateShareCode";
		
		// Rebuilt with the open "shareCode=" parameter still at the end, for the caller to append
		// the code.
		SHARE_SEND_INVITED_ID = BASE_URL + "sendInvitationReward?shareCode=";

		// change user password main url
		CHANGE_USER_PASSWORD = BASE_URL + "changePassword";

		
		// Logs only BASE_URL, under the "PINNGLEME_SERVICES_URI" tag, which is enough to show
		// which server was chosen. The other rebuilt URLs are not logged.
		LordedexMeLog.d("PINNGLEME_SERVICES_URI", " | BASE_URL : " + BASE_URL + " | ");
	}
}
