package com.zalrebex.pinngleme.core.model.contact;

import android.database.Cursor;

/**
 * The registered user's or a contact's profile: names, avatar and where its images are kept (stored in the legacy database's profile table).
 */
public class Profile {

    private String number;
    private String firstName;
    private String lastName;
    private String img;
    private int state;
    private Long contExtId;
    private String imageHash;
    private String smallImageAwsRemotePath;
    private String originalImageAwsRemotePath;
    private String smallFilePathInStorage;
    private String originalFilePathInStorage;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Long getContExtId() {
        return contExtId;
    }

    public void setContExtId(Long contExtId) {
        this.contExtId = contExtId;
    }

    public String getImageHash() {
        return imageHash;
    }

    public void setImageHash(String imageHash) {
        this.imageHash = imageHash;
    }

    public String getSmallImageAwsRemotePath() {
        return smallImageAwsRemotePath;
    }

    public void setSmallImageAwsRemotePath(String smallImageAwsRemotePath) {
        this.smallImageAwsRemotePath = smallImageAwsRemotePath;
    }

    public String getOriginalImageAwsRemotePath() {
        return originalImageAwsRemotePath;
    }

    public void setOriginalImageAwsRemotePath(String originalImageAwsRemotePath) {
        this.originalImageAwsRemotePath = originalImageAwsRemotePath;
    }

    public String getSmallFilePathInStorage() {
        return smallFilePathInStorage;
    }

    public void setSmallFilePathInStorage(String smallFilePathInStorage) {
        this.smallFilePathInStorage = smallFilePathInStorage;
    }

    public String getOriginalFilePathInStorage() {
        return originalFilePathInStorage;
    }

    public void setOriginalFilePathInStorage(String originalFilePathInStorage) {
        this.originalFilePathInStorage = originalFilePathInStorage;
    }

    public Profile() {
    }

    public Profile(String number) {
        this.number = number;
    }

    /**
     * The profile of a row joined with the user_profile table; its columns that the row lacks stay
     * unset.
     */
    public Profile(Cursor cursor) {
        number = string(cursor, "id");
        firstName = string(cursor, "first_name");
        lastName = string(cursor, "last_name");
        img = string(cursor, "photo_hash");
        imageHash = string(cursor, "photo_hash_value");
        int stateIndex = cursor.getColumnIndex("profile_state");
        if (stateIndex > -1) {
            state = cursor.getInt(stateIndex);
        }
        int extIdIndex = cursor.getColumnIndex("cont_extid");
        if (extIdIndex > -1) {
            contExtId = cursor.getLong(extIdIndex);
        }
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index > -1 ? cursor.getString(index) : null;
    }

}
