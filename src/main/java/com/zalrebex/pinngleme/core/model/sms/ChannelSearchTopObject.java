/*
 * Stores a channel search entry as a three-element list, channel, with the name at index 0, the
 * subject at index 1 and the follower count text at index 2, and reads those values back from the
 * list. It extends ChannelSearchObject but declares its own fields with the same names, which hide
 * the parent's fields, and it overrides the name, subject and follower accessors so they go
 * through the list. Jackson sees the list through getChannel and setChannel, so these values
 * travel as a JSON array.
 */
package com.zalrebex.pinngleme.core.model.sms;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;

public class ChannelSearchTopObject extends ChannelSearchObject {

    private ArrayList<String> channel;
    private String description;
    private String name;
    private String subject;
    private String paid;
    @JsonIgnore
    private String IMGPath;
    @JsonIgnore
    private String followers;
    @JsonIgnore
    private int countFollowers;
    @JsonIgnore
    private Bitmap avatar;
    @JsonIgnore
    private long Id;

    @JsonIgnore
    public ChannelSearchTopObject() {
        super();
    }


    @JsonIgnore
    public ChannelSearchTopObject(String name, String subject, int countFollowers, String followers) {
        // For example, ("abc", "Cats", 5, "42") builds ["abc", "Cats", "42"]; getCountFollowers
        // then parses "42", not the int 5.
        this.channel = new ArrayList<>(Arrays.asList(name, subject, followers));
        this.countFollowers = countFollowers;
        this.followers = followers;
    }

    @JsonIgnore
    public ChannelSearchTopObject(Long id, String name, String subject, int countFollowers, String followers) {
        this.channel = new ArrayList<>(Arrays.asList(name, subject, followers));
        this.countFollowers = countFollowers;
        this.followers = followers;
        this.Id = id;
    }

    @JsonIgnore
    public ChannelSearchTopObject(Long id, String name, String subject, int countFollowers, String followers, String IMGPath) {
        this.channel = new ArrayList<>(Arrays.asList(name, subject, followers));
        this.countFollowers = countFollowers;
        this.followers = followers;
        this.Id = id;
        this.IMGPath = IMGPath;
    }

    @JsonIgnore
    public ChannelSearchTopObject(ArrayList<String> channel)   {
        this.channel = channel;
        this.name = channel.get(1);
        this.subject = channel.get(0);
        this.followers = channel.get(2);
        this.description = "";

    }

    /**
     * The list needs at least two entries here, because getName and getSubject read indexes 0 and
     * 1 straight away; description is reset to "".
     */
    public void setChannel(ArrayList channel) {
        this.channel = channel;
        this.name = getName();
        this.subject = getSubject();
        this.description = "";
    }

    public ArrayList getChannel() {
        return channel;
    }

    @JsonIgnore
    public String getSubject( ) {
        return channel.get(1);
    }

    @JsonIgnore
    public void setSubject(String subject) {
        this.channel.set(1,subject);
    }

    @JsonIgnore
    public String getName() {
        return channel.get(0);
    }

    @JsonIgnore
    public void setName(String name) {
        this.channel.set(0,name);
    }

    /**
     * Takes a String, so it overloads the parent's int setter rather than overriding it, and it
     * writes index 2 of the list.
     */
    @JsonIgnore
    public void setCountFollowers(String countFollowers) {
        this.channel.set(2,countFollowers);
    }

    @JsonIgnore
    public int getCountFollowers() {
        return Integer.parseInt(channel.get(2));
    }

    @JsonIgnore
    public String getFollowers() {
        return channel.get(2);
    }

    @JsonIgnore
    public void setFollowers(String followers) {
        this.followers = followers;
        // The null check lets Jackson or a caller set followers before channel exists, which the
        // other setters do not allow.
        if (channel != null) this.channel.set(2, followers);
    }

    @JsonIgnore
    public String getString() {
        return "JID: " + getName() + "__NAME: "+ getSubject() + "__FOLLOWERS: " + getFollowers();
    }

    @JsonIgnore
    public String getJidName() {
        return "JID: " + getName() + "_NAME: "+ getSubject();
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
    public boolean isPaid() {
        return  Boolean.valueOf(paid);
    }

    public void setPaid(boolean paid) {
        this.paid = String.valueOf(paid);
    }
}
