/*
 * Wire form of a group for Jackson. Only roomUid, type, title, description and the member and
 * owner number lists are serialized; avatar size, channel details, base type and follower count
 * are marked @JsonIgnore and are excluded from JSON. LordedexMeGroup.toJsonObj fills this object,
 * the LordedexMeGroup constructor reads it back, and toJsonString turns it into text.
 */
package com.zalrebex.pinngleme.core.model.sms;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LordedexMeGroupChatJson implements Serializable {

    private static final String TAG = LordedexMeGroupChatJson.class.getCanonicalName();
	private String roomUid;
	private int type;
	private String title;
	private String description;
	/**
	 * Both lists start empty so toJsonObj can append without a null check; setMembers and
	 * setOwners replace them with whatever is passed.
	 */
	private List<String> members = new ArrayList<String>();
	private List<String> owners = new ArrayList<String>();
	
	private String chanelDescription;
	private String chanelWebsite;
	private String chanelLocation;
	private String baseType;
	private String followersCount;
	/**
	 * Ignored on the field and on both accessors, so Jackson neither writes nor reads it, yet
	 * toJsonObj and the LordedexMeGroup constructor still copy it in memory.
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
	 * Builds a new ObjectMapper on each call; on a serialization error it logs and returns null,
	 * so callers must handle a null result.
	 */
	@JsonIgnore
	public static String toJsonString(LordedexMeGroupChatJson conf) {
		String json = null;
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			json = objectMapper.writeValueAsString(conf);
		} catch (IOException ie) {
			LordedexMeLog.e(TAG, ie.getMessage(), ie);
		}

		return json;
	}
}
