/*
 * Holds one call-signalling event: call identifiers, stream publish and play names, a STUN
 * address, settings, two timestamps, a boolean flag and an optional active-users byte array, with
 * the event kind looked up from an integer code. Each constructor fills a different subset of
 * fields, and the rest stay null, false or 0. Only the constructor that takes an RtmpEventType
 * directly marks the event as local.
 */
package com.zalrebex.pinngleme.core;

import java.io.Serializable;

public class RtmpEvent implements Serializable {
	private String messageType;
	private String callNumber;
	private String displayName;
	private String callId;
	private String publishName;
	private String playName;
	private RtmpEventType eventType;
	private String stunIp;
	private boolean bData;
	private boolean local;
	private String settings;
	private String callType;
	private long callTime;
	private long registerTime;
	private byte[] activeUsersArr;

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	/**
	 * String form: stores each value as given, including nulls, and marks the event non-local.
	 */
	public RtmpEvent(String messageType, String callNumber, String displayName,
			String callId, String publishName, String playName, String stunIp,
			String settings, String callType, boolean bData, int et, long callTime,
			long registerTime, int status) {
		this.messageType = messageType;
		this.callNumber = callNumber;
		this.displayName = displayName;
		this.callId = callId;
		this.publishName = publishName;
		this.playName = playName;
		this.stunIp = stunIp;
		this.bData = bData;
		this.eventType = RtmpEventType.byOrdinal(et);

		this.local = false;

		this.settings = settings;
		this.callType = callType;

		this.callTime = callTime;
		this.registerTime = registerTime;
	}

	/**
	 * Flag-only form: sets just bData, the event kind and the two times, so every string stays
	 * null.
	 */
	public RtmpEvent(boolean _status, int et, long callTime, long registerTime) {
		this.bData = _status;
		this.eventType = RtmpEventType.byOrdinal(et);
		this.local = false;
		this.callTime = callTime;
		this.registerTime = registerTime;
	}

	/**
	 * Byte form: each non-null array is decoded with the platform default charset, and a null
	 * array leaves its field null.
	 */
	public RtmpEvent(byte[] messageType, byte[] callNumber,
			byte[] displayName, byte[] callId, byte[] publishName,
			byte[] playName, byte[] stunIp, byte[] settings, byte[] callType,
			boolean bData, int et, long callTime, long registerTime, int status) {
		if (messageType != null) {
			this.messageType = new String(messageType);
		}
		if (callNumber != null) {
			this.callNumber = new String(callNumber);
		}
		if (displayName != null) {
			this.displayName = new String(displayName);
		}
		if (callId != null) {
			this.callId = new String(callId);
		}
		if (publishName != null) {
			this.publishName = new String(publishName);
		}
		if (playName != null) {
			this.playName = new String(playName);
		}
		if (stunIp != null) {
			this.stunIp = new String(stunIp);
		}
		if (settings != null) {
			this.settings = new String(settings);
		}
		if (callType != null) {
			this.callType = new String(callType);
		}
		this.bData = bData;
		this.eventType = RtmpEventType.byOrdinal(et);
		this.local = false;
		this.callTime = callTime;
		this.registerTime = registerTime;
	}

	/**
	 * Form for events created locally: takes the enum directly and sets local to true. Display
	 * name, STUN address, settings, call type and both times stay unset.
	 */
	public RtmpEvent(String messageType, String callNumber, String callId,
			String publish, String play, RtmpEventType eventType) {
		this.messageType = messageType;
		this.callNumber = callNumber;
		this.callId = callId;
		this.publishName = publish;
		this.playName = play;
		this.eventType = eventType;
		this.local = true;
	}

	/**
	 * Active-users form: every string is set to empty text instead of null, so the string getters
	 * return empty text until something changes them.
	 */
	public RtmpEvent(byte[] activeUsersArr, int et) {
		this.activeUsersArr = activeUsersArr;
		this.eventType = RtmpEventType.byOrdinal(et);
		this.messageType = "";
		this.callNumber = "";
		this.displayName = "";
		this.callId = "";
		this.publishName = "";
		this.playName = "";
		this.stunIp = "";
		this.settings = "";
		this.callType = "";
		this.bData = false;
		this.local = false;
		this.callTime = 0;
		this.registerTime = 0;
	}

	public boolean isLocal() {
		return local;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getCallNumber() {
		// Cuts a SIP URI down to its user part and writes the result back to the field, so later
		// calls return the short form. Example: sip:1234@host keeps characters from index 4 up to
		// the @, which gives 1234. With no @, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		if (callNumber != null && callNumber.startsWith("sip:")) {
			int endIndex = callNumber.indexOf("@");
			callNumber = callNumber.substring(4, endIndex);

		}

		return callNumber;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getCallId() {
		return callId;
	}

	public String getPublishName() {
		return publishName;
	}

	public String getPlayName() {
		return playName;
	}

	public RtmpEventType getEventType() {
		return eventType;
	}

	public String getStunIp() {
		return stunIp;
	}

	public boolean isbData() {
		return bData;
	}

	public String getSettings() {
		return settings;
	}

	public long getCallTime() {
		return callTime;
	}

	public long getRegisterTime() {
		return registerTime;
	}

	public byte[] getActiveUsersArr() {
		// Returns the stored array itself, not a copy.
		return activeUsersArr;
	}

	public void setActiveUsersArr(byte[] activeUsersArr) {
		this.activeUsersArr = activeUsersArr;
	}

}
