/*
 * Holds one media bucket: its id, display name, cover photo and the photos added to it. It travels
 * between Android components as a Parcelable, with writeToParcel and the Parcel constructor using
 * the same field order. getType tags it as ALBUM_ENTRY so it can sit in mixed ObjectType lists.
 */
package com.zalrebex.lordedex.screens.sms.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrebex.pinngleme.core.enums.ObjTypesEnum;
import com.zalrebex.pinngleme.core.utils.ObjectType;

import java.util.ArrayList;

public class AlbumEntry implements Parcelable, ObjectType {

    /**
     * Used by Parcel readers to rebuild single entries and arrays of entries.
     */
    public static final Creator<AlbumEntry> CREATOR = new Creator<AlbumEntry>() {
        @Override
        public AlbumEntry createFromParcel(Parcel in) {
            return new AlbumEntry(in);
        }

        @Override
        public AlbumEntry[] newArray(int size) {
            return new AlbumEntry[size];
        }
    };
    public int bucketId;
    public String bucketName;
    public PhotoEntry coverPhoto;
    /**
     * Starts empty so addPhoto works after either public constructor, which never set the list.
     */
    public ArrayList<PhotoEntry> photos = new ArrayList<>();

    public AlbumEntry() {
    }

    public AlbumEntry(int bucketId, String bucketName, PhotoEntry coverPhoto) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.coverPhoto = coverPhoto;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: int, string, parcelable cover,
     * typed photo list. Changing one side alone shifts every later field.
     */
    protected AlbumEntry(Parcel in) {
        bucketId = in.readInt();
        bucketName = in.readString();
        coverPhoto = in.readParcelable(PhotoEntry.class.getClassLoader());
        // Replaces the initial empty list with the one read from the parcel.
        photos = in.createTypedArrayList(PhotoEntry.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void addPhoto(PhotoEntry photoEntry) {
        photos.add(photoEntry);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
        dest.writeParcelable(coverPhoto, flags);
        dest.writeTypedList(photos);
    }

    @Override
    public String toString() {
        // Includes every photo's own string, so the output grows with the album size.
        return "AlbumEntry{" +
                "bucketId=" + bucketId +
                ", bucketName='" + bucketName + '\'' +
                ", coverPhoto=" + coverPhoto +
                ", photos=" + photos +
                '}';
    }

    @Override
    public ObjTypesEnum getType() {
        return ObjTypesEnum.ALBUM_ENTRY;
    }
}
