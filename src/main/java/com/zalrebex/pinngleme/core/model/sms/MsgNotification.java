package com.zalrebex.pinngleme.core.model.sms;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message notification: who wrote, in which chat, the text and the message itself. It travels
 * in intents as a Parcelable (NOTIFY_UNREAD_MSG); like ChannelMsgNotification, realMessage does
 * not cross a Parcel and comes back null.
 */
public class MsgNotification implements Parcelable {

    private String jid;
    private String displayName;
    private String displayNumber;
    private String message;
    private boolean group;
    private LordedexMeMessage realMessage;

    public MsgNotification() {
    }

    private MsgNotification(Parcel in) {
        jid = in.readString();
        displayName = in.readString();
        displayNumber = in.readString();
        message = in.readString();
        group = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(jid);
        parcel.writeString(displayName);
        parcel.writeString(displayNumber);
        parcel.writeString(message);
        parcel.writeInt(group ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MsgNotification> CREATOR = new Parcelable.Creator<MsgNotification>() {
        public MsgNotification createFromParcel(Parcel in) {
            return new MsgNotification(in);
        }

        public MsgNotification[] newArray(int size) {
            return new MsgNotification[size];
        }
    };

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public LordedexMeMessage getRealMessage() {
        return realMessage;
    }

    public void setRealMessage(LordedexMeMessage realMessage) {
        this.realMessage = realMessage;
    }

}
