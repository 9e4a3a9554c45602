/*
 * Describes a channel message notification: who sent it, the channel, its text, a type tag from
 * the CHANNEL_ constants, and optional extras such as an image string, a sticker number or the
 * full LordedexMeMessage. It is Parcelable so it can be passed through Android Parcels, but only
 * pid, channelName, from and messageText are written and read. group, type, imgBase64, realMessage
 * and stickerNumber come back at their defaults after a trip through a Parcel.
 */
package com.zalrebex.pinngleme.core.model.sms;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelMsgNotification implements Parcelable {


    /**
     * These are values for type, but setType accepts any string, so nothing limits type to these
     * constants.
     */
    public static final String TXT_TYPE = "CHANNEL_TXT";
    public static final String IMG_TYPE = "CHANNEL_IMAGE";
    public static final String STICKER_TYPE = "CHANNEL_STICKER";
    public static final String LOCATION_TYPE = "CHANNEL_LOCATION";
    public static final String VOICE_TYPE = "CHANNEL_VOICE";
    public static final String VIDEO_TYPE = "CHANNEL_VIDEO";
    public static final String FILE_TYPE = "CHANNEL_FILE";
    public static final String STREAM_TYPE = "CHANNEL_STREAM_FILE";
    public static final String CHANNEL_CHANGE_ROOM_AVATAR = "CHANNEL_CHANGE_ROOM_AVATAR";
    public static final String CHANNEL_DELETED = "CHANNEL_DELETED";

    /**
     * Defaults to false and is not written to the Parcel, so a parceled copy always reports false.
     */
    private boolean group = false;
    private String pid;
    private String channelName;
    private String from;
    private String messageText;
    private String type;

    private String imgBase64;
    
    private LordedexMeMessage realMessage;

    private String stickerNumber;

    public ChannelMsgNotification(Parcel readParcel) {
        readFromParcel(readParcel);
    }

    public ChannelMsgNotification() {
    }


    private void readFromParcel(Parcel readParcel) {
        // Fields are read in exactly the order writeToParcel writes them, because Parcel fields
        // have no names; a new field must be added at the same position in both methods.
        pid = readParcel.readString();
        channelName = readParcel.readString();
        from = readParcel.readString();
        messageText = readParcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(pid);
        parcel.writeString(channelName);
        parcel.writeString(from);
        parcel.writeString(messageText);
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcel carries no file descriptors.
        return 0;
    }


    /**
     * Uses the raw Creator type; createFromParcel rebuilds the object through the Parcel
     * constructor, so only the same four strings are restored.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ChannelMsgNotification createFromParcel(Parcel in) {
            return new ChannelMsgNotification(in);
        }

        public ChannelMsgNotification[] newArray(int size) {
            return new ChannelMsgNotification[size];
        }
    };

    public String getPid() {
        return pid;
    }

    public void setPid(String uid) {
        this.pid = uid;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public LordedexMeMessage getRealMessage() {
        return realMessage;
    }

    public void setRealMessage(LordedexMeMessage realMessage) {
        this.realMessage = realMessage;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getImgBase64() {
        return imgBase64;
    }

    public void setImgBase64(String imgBase64) {
        this.imgBase64 = imgBase64;
    }

    public String getStickerNumber() {
        return stickerNumber;
    }

    public void setStickerNumber(String stickerNumber) {
        this.stickerNumber = stickerNumber;
    }
}
