package com.zalrebex.lordedex.screens.sms.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrebex.pinngleme.core.enums.ObjTypesEnum;
import com.zalrebex.pinngleme.core.utils.ObjectType;

/**
 * One image of the device gallery: its bucket, its media id, when it was taken, its file path and
 * its orientation in degrees. It travels between components as a Parcelable.
 */
public class PhotoEntry implements Parcelable, ObjectType {

    public static final Creator<PhotoEntry> CREATOR = new Creator<PhotoEntry>() {
        @Override
        public PhotoEntry createFromParcel(Parcel in) {
            return new PhotoEntry(in);
        }

        @Override
        public PhotoEntry[] newArray(int size) {
            return new PhotoEntry[size];
        }
    };
    public int bucketId;
    public int imageId;
    public long dateTaken;
    public String path;
    public int orientation;

    public PhotoEntry() {
    }

    public PhotoEntry(int bucketId, int imageId, long dateTaken, String path, int orientation) {
        this.bucketId = bucketId;
        this.imageId = imageId;
        this.dateTaken = dateTaken;
        this.path = path;
        this.orientation = orientation;
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected PhotoEntry(Parcel in) {
        bucketId = in.readInt();
        imageId = in.readInt();
        dateTaken = in.readLong();
        path = in.readString();
        orientation = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bucketId);
        dest.writeInt(imageId);
        dest.writeLong(dateTaken);
        dest.writeString(path);
        dest.writeInt(orientation);
    }

    @Override
    public ObjTypesEnum getType() {
        return ObjTypesEnum.PHOTO_ENTRY;
    }
}
