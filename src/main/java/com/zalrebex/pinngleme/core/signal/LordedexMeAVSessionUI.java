/*
 * Carries the state of one audio or video call across Android process and component boundaries as
 * a Parcelable: identifiers, dial and contact numbers, direction and push flags, duration, channel
 * JID and a raw JSON call-info string. The CREATOR rebuilds an instance through the Parcel
 * constructor, which calls readFromParcel, so writeToParcel and readFromParcel must list the same
 * fields in the same order and with the same types. The JSON string stays as text and is turned
 * into a CallInfo only when getCallInfo is called.
 */
package com.zalrebex.pinngleme.core.signal;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

public class LordedexMeAVSessionUI implements Parcelable {

    String channelJid;
    private Long mCallDuration;
    private Boolean mFromPush = false;
    private String mCallId = null;
    private String mDialNumber = null;
    private String mContactNumber = null;
    private boolean mIsVoip = false;
    private boolean mIsOutgoing = false;
    private boolean mAudioEventReceived = false;
    /**
     * Raw JSON kept unparsed; it is parceled as a plain string and decoded again on each
     * getCallInfo call.
     */
    private String mCallInfoString = null;
    protected static String TAG = LordedexMeAVSessionUI.class.getSimpleName();

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isAudioEventReceived() {
        return mAudioEventReceived;
    }

    public void setAudioEventReceived(boolean mAudioEventReceived) {
        this.mAudioEventReceived = mAudioEventReceived;
    }

    public boolean isOutgoing() {
        return mIsOutgoing;
    }

    public void setIsOutgoing(boolean mIsOutgoing) {
        this.mIsOutgoing = mIsOutgoing;
    }

    public String getContactNumber() {
        return mContactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.mContactNumber = contactNumber;
    }

    public void setFromPush(Boolean mFromPush) {
        this.mFromPush = mFromPush;
    }

    public void setCallId(String mCallId) {
        this.mCallId = mCallId;
    }

    public void setDialNumber(String mDialNumber) {
        this.mDialNumber = mDialNumber;
    }

    public void setIsVoip(boolean mIsVoip) {
        this.mIsVoip = mIsVoip;
    }

    public void setCallInfoString(String mCallInfoString) {
        this.mCallInfoString = mCallInfoString;
    }

    /**
     * Parses mCallInfoString with a fresh ObjectMapper on every call, so each call returns a new
     * CallInfo, and changes made to it are not written back into the string. Any exception, such
     * as malformed JSON or an unset string, is logged together with the raw text and null is
     * returned, so callers must handle null.
     */
    public CallInfo getCallInfo() {
        CallInfo callInfo = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            callInfo = mapper.readValue(mCallInfoString, new TypeReference<CallInfo>() {
            });
        } catch (Exception e) {
            LordedexMeLog.i(TAG, "CALL INFO FAIL!!!!!" + mCallInfoString);
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
        return callInfo;
    }

    public Boolean isFromPush() {
        return mFromPush;
    }

    public String getCallId() {
        return mCallId;
    }

    public String getDialNumber() {
        return mDialNumber;
    }

    public boolean isVoipCall() {
        return mIsVoip;
    }

    public LordedexMeAVSessionUI() {
    }

    /**
     * Used by CREATOR; fields are filled in the exact order that writeToParcel wrote them.
     */
    public LordedexMeAVSessionUI(Parcel in) {
        readFromParcel(in);
    }

    public Long getCallDuration() {
        return mCallDuration;
    }

    public void setCallDuration(Long callDuration) {
        this.mCallDuration = callDuration;
    }

    public String getChannelJid() {
        return channelJid;
    }

    public void setChannelJid(String channelJid) {
        this.channelJid = channelJid;
    }

    /**
     * The order here must mirror writeToParcel field for field: four strings, four flag bytes, one
     * long, then one string. Adding, removing or swapping a field on only one side shifts every
     * later read. A flag reads as true only for byte value 1.
     */
    private void readFromParcel(Parcel in) {
        this.mCallId = in.readString();
        this.mDialNumber = in.readString();
        this.mContactNumber = in.readString();
        this.mCallInfoString = in.readString();
        this.mIsVoip = in.readByte() == 1;
        this.mFromPush = in.readByte() == 1;
        this.mIsOutgoing = in.readByte() == 1;
        this.mAudioEventReceived = in.readByte() == 1;
        // Always yields a non-null duration after unparceling, 0 when the sender had none.
        this.mCallDuration = in.readLong();
        channelJid = in.readString();
    }

    /**
     * Parcelable factory that the framework looks up by this exact static field name.
     */
    public static final Parcelable.Creator<LordedexMeAVSessionUI> CREATOR = new Parcelable.Creator<LordedexMeAVSessionUI>() {
        @Override
        public LordedexMeAVSessionUI createFromParcel(Parcel source) {
            return new LordedexMeAVSessionUI(source);
        }

        @Override
        public LordedexMeAVSessionUI[] newArray(int size) {
            return new LordedexMeAVSessionUI[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCallId);
        dest.writeString(mDialNumber);
        dest.writeString(mContactNumber);
        dest.writeString(mCallInfoString);
        // Booleans go out as single bytes, 1 for true and 0 for false, matching the == 1 checks in
        // readFromParcel.
        dest.writeByte((byte) (mIsVoip ? 1 : 0));
        dest.writeByte((byte) (mFromPush ? 1 : 0));
        dest.writeByte((byte) (mIsOutgoing ? 1 : 0));
        dest.writeByte((byte) (mAudioEventReceived ? 1 : 0));
        // mCallDuration is a Long that may still be unset here; an unset duration is written as 0.
        dest.writeLong(mCallDuration != null ? mCallDuration : 0L);
        dest.writeString(channelJid);
    }

}
