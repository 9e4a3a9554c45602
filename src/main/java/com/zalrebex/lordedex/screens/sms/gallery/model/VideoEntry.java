/*
 * Describes one video as an ObjectType tagged VIDEO_ENTRY: its bucket, id, time taken, file path
 * and an optional duration. Only bucketId, videoId, dateTaken and path go through the Parcel,
 * written and read in that order.
 */
package com.zalrebex.lordedex.screens.sms.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrebex.pinngleme.core.enums.ObjTypesEnum;
import com.zalrebex.pinngleme.core.utils.ObjectType;

public class VideoEntry implements Parcelable, ObjectType {

    public static final Creator<VideoEntry> CREATOR = new Creator<VideoEntry>() {
        @Override
        public VideoEntry createFromParcel(Parcel in) {
            return new VideoEntry(in);
        }

        @Override
        public VideoEntry[] newArray(int size) {
            return new VideoEntry[size];
        }
    };
    public int bucketId;
    public int videoId;
    public long dateTaken;
    public String path;
    /**
     * Not written to or read from the Parcel, so an entry rebuilt from a Parcel reports duration 0
     * until setDuration is called.
     */
    private long mDuration;

    /**
     * Path-only entry: bucketId, videoId, dateTaken and duration all stay 0.
     */
    public VideoEntry(String path) {
        this.path = path;
    }

    /**
     * Duration stays 0 here; the five-argument constructor or setDuration sets it.
     */
    public VideoEntry(int bucketId, int videoId, long dateTaken, String path) {
        this.bucketId = bucketId;
        this.videoId = videoId;
        this.dateTaken = dateTaken;
        this.path = path;
    }

    public VideoEntry(int bucketId, int videoId, long dateTaken, String path, long duration) {
        this.bucketId = bucketId;
        this.videoId = videoId;
        this.dateTaken = dateTaken;
        this.path = path;
        this.mDuration = duration;
    }

    /**
     * Must read in writeToParcel's order: int, int, long, string.
     */
    protected VideoEntry(Parcel in) {
        bucketId = in.readInt();
        videoId = in.readInt();
        dateTaken = in.readLong();
        path = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bucketId);
        dest.writeInt(videoId);
        dest.writeLong(dateTaken);
        dest.writeString(path);
    }

    @Override
    public ObjTypesEnum getType() {
        return ObjTypesEnum.VIDEO_ENTRY;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }
}
