/*
 * Group chat member built either from a jid and a role or from a database cursor row; the role is
 * kept as an enum ordinal, and the group id and uid are left out of JSON. Identity rests on the
 * jid: equals, hashCode and compareTo all treat two members as the same when getNumberFromJid
 * gives the same value for both jids, so sorted and hashed collections collapse such members into
 * one.
 */
package com.zalrebex.pinngleme.core.model.sms;

import android.database.Cursor;

import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class GroupChatMember implements Serializable, Comparable {
    long id;
    String memberJid;
    String userJidl;
    /**
     * Holds a GroupMemberType ordinal: 0 user, 1 owner, 2 kicked, 3 admin; reordering the enum
     * changes what already stored values mean.
     */
    int memberType;
    @JsonIgnore
    long groupId;
    @JsonIgnore
    String groupUid;

    public String getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(String groupUid) {
        this.groupUid = groupUid;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public GroupChatMember() {
    }

    public GroupChatMember(String jid, GroupMemberType type) {
        // A bare number gets the messaging server domain appended
        if (jid != null && !jid.contains("@")) {
            jid += "@msg.messaging.example";
        }
        // A null jid is stored as null, because the suffix is only added to non-null values.
        this.memberJid = jid;
        this.memberType = type.ordinal();
    }
    public String getMemberJid() {
        return memberJid;
    }

    public void setMemberJid(String memberJid) {
        this.memberJid = memberJid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
    public String getUserJidl() {
        return userJidl;
    }

    public void setUserJidl(String userJidl) {
        this.userJidl = userJidl;
    }

    /**
     * Reads one row by column name, so the query must select every one of these six columns.
     */
    public GroupChatMember(Cursor cursor) {
        int index;

        index = cursor.getColumnIndex("m_id");
        this.setId(cursor.getLong(index));

        index = cursor.getColumnIndex("m_chatjid");
        this.setMemberJid(cursor.getString(index));

        index = cursor.getColumnIndex("m_member_group_id");
        this.setGroupId(cursor.getLong(index));

        index = cursor.getColumnIndex("m_member_chat_uid");
        this.setGroupUid(cursor.getString(index));

        index = cursor.getColumnIndex("m_memberrole");
        this.setMemberType(cursor.getInt(index));

        index = cursor.getColumnIndex("m_memberjid");
        this.setUserJidl(cursor.getString(index));
    }

    @Override
    public int compareTo(Object o) {
        GroupChatMember groupMember = (GroupChatMember) o;
        String jid1 = this.getMemberJid();
        String jid2 = groupMember.getMemberJid();
        // Both jids must be non-null here; identical jids return early, before getNumberFromJid is
        // called.
        if(jid1.equals(jid2)) {
            return 0;
        }

        if (LordedexMeEngineUtils.getNumberFromJid(jid1).equals(LordedexMeEngineUtils.getNumberFromJid(jid2))) {
            return 0;
        }

        // Members whose numbers differ are ordered by the natural String order of those numbers.
        return LordedexMeEngineUtils.getNumberFromJid(jid1).compareTo(LordedexMeEngineUtils.getNumberFromJid(jid2));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GroupChatMember)) {
            return false;
        }
        GroupChatMember groupMember = (GroupChatMember) o;
        String jid1 = this.getMemberJid();
        String jid2 = groupMember.getMemberJid();
        // With a missing jid, only the very same instance counts as equal, because super.equals is
        // Object identity.
        if (jid1 == null || jid2 == null) {
            return super.equals(o);
        }
        if(jid1.equals(jid2)) {
            return true;
        }

        if (LordedexMeEngineUtils.getNumberFromJid(jid1).equals(LordedexMeEngineUtils.getNumberFromJid(jid2))) {
            return true;
        }

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        String jid = this.getMemberJid();
        if (jid == null) {
            return 0;
        }
        // Hashing the number rather than the full jid keeps equal members in one hash bucket,
        // since equals also matches on the number.
        Object number = LordedexMeEngineUtils.getNumberFromJid(jid);
        return number == null ? 0 : number.hashCode();
    }
    public enum GroupMemberType {
        GROUP_USER,
        GROUP_OWNER,
        KICKED_USER,
        GROUP_ADMIN
    }
}
