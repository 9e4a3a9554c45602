package com.zalrebex.pinngleme.core.model.http;

/**
 * A user's public profile as the backend's getUserProfile returns it.
 */
public class UserProfileObject {

    private String img;
    private String firstName;
    private String lastName;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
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

}
