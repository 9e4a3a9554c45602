package com.zalrebex.pinngleme.core.model.contact;

/**
 * One number of an uploaded contact; the backend answers with its avatar and image hash.
 */
public class UpdatedContactNumber {

    private boolean favorite;
    private String number;
    private String avatar;
    private String imageHash;

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getImageHash() {
        return imageHash;
    }

    public void setImageHash(String imageHash) {
        this.imageHash = imageHash;
    }

    public UpdatedContactNumber() {
    }

    public UpdatedContactNumber(boolean favorite, String number) {
        this.favorite = favorite;
        this.number = number;
    }

}
