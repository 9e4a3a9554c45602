package com.zalrebex.pinngleme.core.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LordedexMeContactsSet implements Parcelable {

    private static final String TAG = LordedexMeContactsSet.class.getSimpleName();

    List<LordedexMeContact> contacts;
    long syncTyme;

    public LordedexMeContactsSet(Parcel in) {
        readFromParcel(in);
    }

    public LordedexMeContactsSet() {
    }

    /**
     * Field order must mirror writeToParcel. readList is passed a null class loader, and the
     * result is copied into a fresh ArrayList.
     */
    private void readFromParcel(Parcel in) {
        this.syncTyme = in.readLong();
        ArrayList<LordedexMeContact> contactsArrarList = new ArrayList<LordedexMeContact>();
        in.readList(contactsArrarList, null);
        this.contacts = new ArrayList<>(contactsArrarList);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // contacts must be non-null here, because it is copied into a new ArrayList before
        // writing.
        dest.writeLong(syncTyme);
        dest.writeList(new ArrayList<LordedexMeContact>(contacts));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Returns null, after logging, if Jackson cannot write the set.
     */
    public String serialize() {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            String contactNumberSerialize = objectMapper.writeValueAsString(this);
            return contactNumberSerialize;
        } catch (IOException e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Returns null, after logging, if the JSON cannot be read into a set.
     */
    public static LordedexMeContactsSet deserialize(String json) {

        ObjectMapper objectMapper = new ObjectMapper();
        LordedexMeContactsSet contactNumber = null;
        try {
            contactNumber = objectMapper.readValue(json, LordedexMeContactsSet.class);
        } catch (IOException e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }

        return contactNumber;
    }

    public static final Parcelable.Creator CREATOR = new Creator() {
        public LordedexMeContactsSet createFromParcel(Parcel source) {
            return new LordedexMeContactsSet(source);
        }

        public LordedexMeContactsSet[] newArray(int size) {
            return new LordedexMeContactsSet[size];
        }
    };


    public long getSyncTyme() {
        return syncTyme;
    }

    public void setSyncTyme(long syncTyme) {
        this.syncTyme = syncTyme;
    }

    public List<LordedexMeContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<LordedexMeContact> contacts) {
        this.contacts = contacts;
    }
}
