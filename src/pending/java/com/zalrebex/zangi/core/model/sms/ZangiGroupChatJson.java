/*
 * Carries a group or channel description for Jackson. Jackson serializes roomUid, type, title,
 * description, members and owners. The channel fields, base type, followers count and avatar size
 * are marked @JsonIgnore, so they never appear in JSON written or read through these accessors.
 * toJsonString turns an instance into a JSON string using a new ObjectMapper on each call.
 */
package com.zalrebex.zangi.core.model.sms;

import com.zalrebex.zangi.core.d.o;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Zangi group chat json object. 
 *
 */
public class ZangiGroupChatJson implements Serializable {
	
	/**
	 * Log tag passed to o.a when serialization fails.
	 */
	private static final String TAG = ZangiGroupChatJson.class.getCanonicalName();
	
	/**
	 * group uid
	 */
	private String roomUid;
	
	/**
	 * group type
	 */
	private int type;
	
	/**
	 * group title
	 */
	private String title;
	
	/**
	 * group description
	 */
	private String description;
	
	/**
	 * group members
	 */
	private List<String> members = new ArrayList<String>();

	/**
	 * Starts empty, like members, so getOwners returns a list rather than null unless setOwners is
	 * given null.
	 */
	private List<String> owners = new ArrayList<String>();

	private String chanelDescription;

	private String chanelWebsite;

	private String chanelLocation;
	
	private String baseType;
	
	private String followersCount;

	/**
	 * Annotated on the field and on both accessors, so Jackson skips it in both directions.
	 */
	@JsonIgnore
	private long avatarSize;
	
	@JsonIgnore
	public long getAvatarSize() {
		return avatarSize;
	}

	@JsonIgnore
	public void setAvatarSize(long avatarSize) {
		this.avatarSize = avatarSize;
	}

	public List<String> getOwners() {
		return owners;
	}

	public void setOwners(List<String> owners) {
		this.owners = owners;
	}

	public String getRoomUid() {
		return roomUid;
	}

	public void setRoomUid(String roomUid) {
		this.roomUid = roomUid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getMembers() {
		return members;
	}

	public void setMembers(List<String> members) {
		this.members = members;
	}

	@JsonIgnore
	public String getChanelDescription() {
		return chanelDescription;
	}

	@JsonIgnore
	public void setChanelDescription(String chanelDescription) {
		this.chanelDescription = chanelDescription;
	}

	@JsonIgnore
	public String getChanelWebsite() {
		return chanelWebsite;
	}

	@JsonIgnore
	public void setChanelWebsite(String chanelWebsite) {
		this.chanelWebsite = chanelWebsite;
	}

	@JsonIgnore
	public String getChanelLocation() {
		return chanelLocation;
	}

	@JsonIgnore
	public void setChanelLocation(String chanelLocation) {
		this.chanelLocation = chanelLocation;
	}

	@JsonIgnore
	public String getBaseType() {
		return baseType;
	}

	@JsonIgnore
	public void setBaseType(String baseType) {
		this.baseType = baseType;
	}

	@JsonIgnore
	public String getFollowersCount() {
		return followersCount;
	}

	@JsonIgnore
	public void setFollowersCount(String followersCount) {
		this.followersCount = followersCount;
	}

	/**
	 * Builds a fresh ObjectMapper and writes data with it. If writing throws an IOException, the
	 * error is logged through o.a and null is returned, so callers must handle a null result.
	 */
	@JsonIgnore
	public static String toJsonString(ZangiGroupChatJson data) {
		ObjectMapper objectMapper = new ObjectMapper();
		String jsonObject = null;
		try {
			jsonObject = objectMapper.writeValueAsString(data);
		} catch (IOException e) {
			o.a(TAG, e.getMessage(), e);
		}
		return jsonObject;
	}

}
