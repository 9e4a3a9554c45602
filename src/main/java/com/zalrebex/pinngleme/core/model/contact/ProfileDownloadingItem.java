/*
 * Extends DownloadingItem with what a profile transfer needs: whether it is an avatar, whether it
 * is a download, the user's number and the Profile it belongs to.
 */
package com.zalrebex.pinngleme.core.model.contact;

import com.zalrebex.pinngleme.core.model.sticker.DownloadingItem;

public class ProfileDownloadingItem extends DownloadingItem {
    /**
     * These fields are package-private, so classes in the same package can set them directly as
     * well as through the setters. Both flags start false.
     */
    boolean isAvatar;
    boolean isDownload;
    String userNumber;
    Profile profile;

    public boolean isDownload() {
        return isDownload;
    }

    public void setIsDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public boolean isAvatar() {
        return isAvatar;
    }

    public void setIsAvatar(boolean isAvatar) {
        this.isAvatar = isAvatar;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
