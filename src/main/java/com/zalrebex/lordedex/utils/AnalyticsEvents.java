/*
 * Sends app analytics events to Firebase Analytics and to the Tracker library through one eager
 * singleton. The typed overloads map each enum to a category (an EVENT_TYPE name), an item name
 * and an optional type. They all funnel into logEvent(String, String, String), which performs both
 * sends. The Firebase send is gated by a constant flag and needs init to have run, while the
 * Tracker send runs regardless. Errors from either send are caught so logging never breaks the
 * caller.
 */
package com.zalrebex.lordedex.utils;

import android.content.Context;
import android.os.Bundle;

import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;

public class AnalyticsEvents {
	/**
	 * Eagerly created; with the private constructor this is the only instance.
	 */
	private static AnalyticsEvents instance = new AnalyticsEvents();

	public static AnalyticsEvents getInstance() {
		return instance;
	}

	public enum EVENT_CALL {
		START_INCOMING_CALL, START_OUTGOING_CALL, SUCCESS_OUTGOING_CALL, SUCCESS_VIDEO_CALL, END_INCOMING_CALL, END_OUTGOING_CALL, START_VIDEO_CALL, END_VIDEO_CALL, TURN_VIDEO_ON_DURING_CALL, TURN_VIDEO_OFF_DURING_CALL, START_LORDEDEX_OUT_CALL, SUCCESS_LORDEDEX_OUT_CALL, END_LORDEDEX_OUT_CALL
	}

	public enum CALL_TYPE {
		VOICE, VIDEO
	}

	public enum CALL_DURATION {
		LESS_THEN_30_SECONDS("Less then 30 seconds"), FROM_30_TO_60_SECONDS("30 seconds to 1 minute"), FROM_1_MIN_TO_2_MIN("1 minute to 2 minutes"), FROM_2_MIN_TO_5_MIN(
				"From 2 minutes to 5 minutes"), MORE_THEN_5_MIN("More then 5 minutes");
		/**
		 * Readable label returned by toString, so call events carry text such as "Less then 30
		 * seconds" rather than the constant name.
		 */
		public String value;

		CALL_DURATION(String string) {
			this.value = string;
		}

		public String toString() {
			return value;
		}
	}

	public enum EVENT_SETTINGS {
		ADD_CREDIT
	}

	public enum CHANNEL_ACTION {
		TOP_CHANNELS, CREATE_CHANNEL, OPEN_CHAT_CHANNEL, OPEN_INFO_CHANNEL, SUBSCRIBE_CHANNEL, SEND_MESSAGE_TO_OWN_CHANNEL,
	}

	public enum GROUP_CHAT_ACTION {
		SEND_MESSAGE_TO_GROUP_CHAT
	}

	public enum PRIVATE_CHAT_ACTION {
		SEND_MESSAGE_TO_PRIVATE_CHAT
	}

	public enum STICKERS_ACTION {
		OPEN_PACK, ADDED_PACK
	}

	public enum ACTION {
		ACCEPT, NO_THANKS, LATER, USER_INITIATIVE
	}

	public enum FEEDBACK_ACTION {
		INVITE, SHARE, RATE, INVITE_SMS
	}
	
	public enum VIRAL_LOOP_ACTIONS {
		INSTALL, REGISTER
	}

	public enum EVENT_TYPE {
		FEEDBACK, VIRAL_LOOP, REGISTRATION, SETTINGS, CHANNELS, GROUP_CHAT, PRIVATE_CHAT, STICKERS, SEARCH, CALL
	}

	private FirebaseAnalytics firebaseAnalytics;

	private AnalyticsEvents() {
	}

	/**
	 * Until this runs, firebaseAnalytics is null, and each Firebase send fails inside the catch in
	 * logEvent and is dropped.
	 */
	public void init(Context context) {

		firebaseAnalytics = FirebaseAnalytics.getInstance(context);

	}

	/**
	 * main is the event name on both back ends. item goes to Firebase ITEM_NAME and to the Tracker
	 * custom "event_type" (lower-cased), and type goes to Firebase CONTENT_TYPE and to the Tracker
	 * custom "data". A null item or type is simply left out.
	 */
	public void logEvent(String main, String item, String type) {
		if (LordedexMeConstants.IS_FIREBASE_EVENT_ON) {
			try {
				Bundle params = new Bundle();
				if (item != null) {
					params.putString(FirebaseAnalytics.Param.ITEM_NAME, item);
				}
				if (type != null) {
					params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
				}

				firebaseAnalytics.logEvent(main, params);
			} catch (Exception e) {
			}
		}

		// Not gated by the Firebase flag, so Tracker events go out even when Firebase logging is
		// off; failures only print a stack trace.
		try {
			Tracker.Event event = new Tracker.Event(main).setName(main);
			if (item != null) {
				event = event.addCustom("event_type", item.toLowerCase());
			}

			if (type != null) {
				event = event.addCustom("data", type);
			}

			Tracker.sendEvent(event);
			LordedexMeLog.d("KOCHAVA_ANALYTICS", "Category: " + main + ", EVENT_TYPE: " + item + ", EVENT_NAME: " + type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void logEvent(EVENT_SETTINGS main) {
		if (main != null) {
			logEvent(EVENT_TYPE.SETTINGS.name(), main.name(), "ON_CLICK");
		}
	}

	public void logEvent(EVENT_CALL event, CALL_TYPE type) {
		if (event != null) {
			// Only event is null-checked; type must not be null because type.name() is called.
			logEvent(EVENT_TYPE.CALL.name(), event.name(), type.name());
		}
	}

	public void logEvent(EVENT_CALL event, long talkTime) {
		if (event != null) {
			String talkTimeStr = null;
			// talkTime is in milliseconds, since 30000 marks 30 seconds, and each bound is
			// inclusive. For example, 60000 gives the 30-seconds-to-1-minute label and 60001 the
			// 1-to-2-minutes label. A value of zero or less leaves the label null, so the event is
			// sent without a type.
			if (talkTime > 0) {
				talkTimeStr = talkTime <= 30000 ? CALL_DURATION.LESS_THEN_30_SECONDS.toString()
						: talkTime <= (30000 * 2) ? CALL_DURATION.FROM_30_TO_60_SECONDS.toString()
								: talkTime <= (30000 * 4) ? CALL_DURATION.FROM_1_MIN_TO_2_MIN.toString()
										: talkTime <= (30000 * 10) ? CALL_DURATION.FROM_2_MIN_TO_5_MIN.toString()
												: CALL_DURATION.MORE_THEN_5_MIN.toString();
			}
			logEvent(EVENT_TYPE.CALL.name(), event.name(), talkTimeStr);
		}
	}

	public void logEvent(EVENT_CALL event) {
		if (event != null) {
			logEvent(EVENT_TYPE.CALL.name(), event.name(), null);
		}
	}

	public void logEvent(CHANNEL_ACTION event) {
		if (event != null) {
			logEvent(EVENT_TYPE.CHANNELS.name(), event.name(), null);
		}
	}

	public void logEvent(GROUP_CHAT_ACTION event) {
		if (event != null) {
			logEvent(EVENT_TYPE.GROUP_CHAT.name(), event.name(), null);
		}
	}

	public void logEvent(PRIVATE_CHAT_ACTION event) {
		if (event != null) {
			logEvent(EVENT_TYPE.PRIVATE_CHAT.name(), event.name(), null);
		}
	}

	public void logEvent(CHANNEL_ACTION event, String name) {
		if (event != null) {
			logEvent(EVENT_TYPE.CHANNELS.name(), event.name(), name);
		}
	}

	public void logEvent(STICKERS_ACTION event, String packName) {
		if (event != null) {
			logEvent(EVENT_TYPE.STICKERS.name(), event.name(), packName);
		}
	}

	public void logEvent(FEEDBACK_ACTION event, ACTION type) {
		if (event != null && type != null) {
			logEvent(EVENT_TYPE.FEEDBACK.name(), event.name(), type.name());
		}
	}
	
	public void logEvent(VIRAL_LOOP_ACTIONS event) {
		// There is no null check here, unlike most overloads, so event must not be null.
		logEvent(EVENT_TYPE.VIRAL_LOOP.name(), event.name(), null);
	}

	public enum SEARCH_ACTION {
		SEARCH_IN_OWN_CHANNELS, SEARCH_IN_TOP_CHANNELS, SEARCH_IN_CALLS, SEARCH_IN_CONTACTS, SEARCH_IN_CHATS, SEARCH_IN_MESSAGES
	}

	public void logEvent(SEARCH_ACTION event) {
		// event must not be null, because event.name() is called without a check.
		logEvent(EVENT_TYPE.SEARCH.name(), event.name(), null);
	}

	public void logEvent(String main) {
		logEvent(main, null, null);
	}

	public void logWrongUri(String uriStr) {
		// Sends a fixed event with the literal "Uri" as item (sent to Tracker as "uri") and the
		// rejected URI text as type.
		final String event_name = "SHARE_FILE_ERROR";
		final String param_name = "Uri";
		logEvent(event_name, param_name, uriStr);
	}

	public void logEvent(EVENT_TYPE type) {
		// For these enums toString equals name, so the category matches the one used by the other
		// overloads.
		logEvent(type.toString(), null, null);
	}
}
