/*
 * Represents one channel in search results. Jackson maps only name, subject, description and paid;
 * the follower data, image path, avatar bitmap and local id are marked @JsonIgnore and are filled
 * by the constructors or setters on the local side. paid is stored as a string but exposed as a
 * boolean, and the follower count is read by parsing the followers string rather than the int
 * field.
 */
package com.zalrebex.pinngleme.core.model.sms;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ChannelSearchObject {

    private String name;
    private String subject;
    private String description;
    private String paid;

    @JsonIgnore
    private int countFollowers;
    @JsonIgnore
    private String followers;
    @JsonIgnore
    private String IMGPath;
    /**
     * The Bitmap is held in memory only and is left out of JSON.
     */
    @JsonIgnore
    private Bitmap avatar;
    @JsonIgnore
    private long Id;

    @JsonIgnore
    public ChannelSearchObject(String name, String subject, int countFollowers, String followers) {
        this.followers = followers;
        this.name = name;
        this.subject = subject;
        this.description = description;
        this.countFollowers = countFollowers;
    }

    @JsonIgnore
    public ChannelSearchObject(Long id, String name, String subject, int countFollowers, String followers) {
        this.followers = followers;
        this.name = name;
        this.subject = subject;
        this.countFollowers = countFollowers;
        this.Id = id;
    }

    @JsonIgnore
    public ChannelSearchObject(Long id, String name, String subject, int countFollowers, String followers, String IMGPath) {
        this.followers = followers;
        this.name = name;
        this.subject = subject;
        this.countFollowers = countFollowers;
        this.Id = id;
        this.IMGPath = IMGPath;
    }

    @JsonIgnore
    public ChannelSearchObject(String paid, Long id, String name, String subject, int countFollowers, String followers, String IMGPath) {
        this.followers = followers;
        this.paid = paid;
        this.name = name;
        this.subject = subject;
        this.countFollowers = countFollowers;
        this.Id = id;
        this.IMGPath = IMGPath;
    }

    /**
     * Jackson uses this no-argument constructor to create instances before it sets their
     * properties.
     */
    public ChannelSearchObject() {
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isPaid() {
        // Boolean.valueOf gives true only for "true" in any letter case; a null paid gives false.
        return Boolean.valueOf(paid);
    }

    public void setPaid(boolean paid) {
        this.paid = String.valueOf(paid);
    }

    @JsonIgnore
    public void setCountFollowers(int countFollowers) {
        this.countFollowers = countFollowers;
    }

    @JsonIgnore
    public String getFollowers() {
        return followers;
    }

    @JsonIgnore
    public int getCountFollowers() {
        // Parses followers, not countFollowers: followers "42" gives 42, while null or non-numeric
        // text throws NumberFormatException.
        return Integer.parseInt(followers);
    }

    @JsonIgnore
    public void setFollowers(String followers) {
        this.followers = followers;
    }

    @JsonIgnore
    public String getString() {
        // For example, name "abc", subject "Cats" and followers "42" give "JID: abc__NAME:
        // Cats__FOLLOWERS: 42".
        return "JID: " + getName() + "__NAME: " + getSubject() + "__FOLLOWERS: " + getFollowers();
    }

    @JsonIgnore
    public String getJidName() {
        // Puts a single underscore before NAME, where getString uses two.
        return "JID: " + getName() + "_NAME: " + getSubject();
    }

    @JsonIgnore
    public String getIMGPath() {
        return IMGPath;
    }

    @JsonIgnore
    public void setIMGPath(String IMGPath) {
        this.IMGPath = IMGPath;
    }

    @JsonIgnore
    public long getId() {
        return Id;
    }

    @JsonIgnore
    public void setId(long id) {
        Id = id;
    }

    @JsonIgnore
    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    @JsonIgnore
    public Bitmap getAvatar() {
        return avatar;
    }
}
