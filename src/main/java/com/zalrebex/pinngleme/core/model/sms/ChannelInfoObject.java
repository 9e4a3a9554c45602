/*
 * Describes one channel's settings and the current user's standing in it, keeping almost every
 * value as a String in the form Jackson reads it from JSON. Boolean-like fields become booleans
 * only in their getters. getRole works out owner or admin status by comparing the registered user
 * id from LordedexMeEngineUtils with ownersStr and the admins list, and only then falls back to
 * the stored role. getAdminsList splits adminsStr instead, so admins and adminsStr are two
 * separate sources of admin data. The class is Serializable, so any field added to it needs to be
 * serializable too.
 */
package com.zalrebex.pinngleme.core.model.sms;

import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChannelInfoObject implements Serializable {

    String ownersStr;
    String adminsStr;
    String subject;
    String description;
    String roomName;
    String private_link;
    String link;
    String isdue_call;
    String isdue_msg;
    String command;
    String count;
    String namespace;
    String elementName;
    String errMsg;
    String deleted;
    String update_ts;
    /**
     * Entries are typed Object, so getRole matches each one against the user id by its toString()
     * value.
     */
    List<Object> admins;
    String ispublic;
    String role;
    String signed;
    String imghash;
    String isPaid;
    String socialNetworksAccess;


//role=2 - admin
//role=1 - owner

    public ChannelInfoObject() {

    }

    /**
     * Fills only roomName, count, description and subject; all other fields stay null, so
     * getAdminsList throws until adminsStr is set.
     */
    public ChannelInfoObject(String roomName, String count, String description, String subject) {
        this.roomName = roomName;
        this.count = count;
        this.description = description;
        this.subject = subject;
    }

    public String getOwnersStr() {
        return ownersStr;
    }

    public void setOwnersStr(String ownersStr) {
        this.ownersStr = ownersStr;
    }

    public String getAdminsStr() {
        return adminsStr;
    }

    public void setAdminsStr(String adminsStr) {
        this.adminsStr = adminsStr;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getPrivate_link() {
        return private_link;
    }

    public void setPrivate_link(String private_link) {
        this.private_link = private_link;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIsdue_call() {
        return isdue_call;
    }

    public void setIsdue_call(String isdue_call) {
        this.isdue_call = isdue_call;
    }

    public String getIsdue_msg() {
        return isdue_msg;
    }

    public void setIsdue_msg(String isdue_msg) {
        this.isdue_msg = isdue_msg;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getUpdate_ts() {
        return update_ts;
    }

    public void setUpdate_ts(String update_ts) {
        this.update_ts = update_ts;
    }

    public List<Object> getAdmins() {
        return admins;
    }

    public void setAdmins(List<Object> admins) {
        this.admins = admins;
    }

    public String getIspublic() {
        return ispublic;
    }

    public void setIspublic(String ispublic) {
        this.ispublic = ispublic;
    }

    public String getRole() {
        // equals is called on this id, so a null id would throw NullPointerException. The owner
        // check comes first, so a user who is both the owner and listed in admins gets "1".
        String replace = LordedexMeEngineUtils.getCurrentRegisteredUserId();
        if (replace.equals(getOwnersStr())) {
            return "1";
        } else if (getAdmins() != null) {
            // Each admin entry is compared by its toString() value, so a number 42 and the string
            // "42" both match an id of "42".
            for (Object s : getAdmins()) {
                if (s.toString().equals(replace)) {
                    return "2";
                }
            }
        }
        // If the user is neither owner nor admin, the stored role is returned as it is, and it may
        // be null.
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getSigned() {
        return signed;
    }

    public void setSigned(String signed) {
        this.signed = signed;
    }

    public String getImghash() {
        return imghash;
    }

    public void setImghash(String imghash) {
        this.imghash = imghash;
    }

    public boolean getIsPaid() {
        // Boolean.valueOf gives true only for "true" in any letter case; null, "1" or "yes" all
        // give false.
        return Boolean.valueOf(isPaid);
    }

    public void setIsPaid(boolean paid) {
        // The value is stored as "true" or "false", so getIsPaid reads back the same boolean.
        this.isPaid = String.valueOf(paid);
    }

    public boolean isSocialNetworksAccess() {
        // Parsed the same way as getIsPaid, but the setter stores the raw string, so "TRUE" reads
        // as true and "1" reads as false.
        return Boolean.valueOf(socialNetworksAccess);
    }

    public void setSocialNetworksAccess(String access) {
        this.socialNetworksAccess = access;
    }

    @Override
    public String toString() {
        // Prints the stored role field, not the value getRole would compute.
        return "ChannelInfoObject{" +
                "ownersStr='" + ownersStr + '\'' +
                ", adminsStr='" + adminsStr + '\'' +
                ", subject='" + subject + '\'' +
                ", description='" + description + '\'' +
                ", roomName='" + roomName + '\'' +
                ", private_link='" + private_link + '\'' +
                ", link='" + link + '\'' +
                ", isdue_call='" + isdue_call + '\'' +
                ", isdue_msg='" + isdue_msg + '\'' +
                ", command='" + command + '\'' +
                ", count='" + count + '\'' +
                ", namespace='" + namespace + '\'' +
                ", elementName='" + elementName + '\'' +
                ", errMsg='" + errMsg + '\'' +
                ", deleted='" + deleted + '\'' +
                ", update_ts='" + update_ts + '\'' +
                ", admins=" + admins +
                ", ispublic='" + ispublic + '\'' +
                ", role='" + role + '\'' +
                ", signed='" + signed + '\'' +
                ", imghash='" + imghash + '\'' +
                ", isPaid='" + isPaid + '\'' +
                ", socialNetworkAccess='" + socialNetworksAccess + '\'' +
                '}';
    }

    @JsonIgnore
    public List<String> getAdminsList() {
        // adminsStr must be set before this call, because a null value throws NullPointerException
        // here. An empty string gives a new, modifiable empty list.
        if (adminsStr.isEmpty()) {
            return new ArrayList<>();
        } else {
            // For example, "a;b;c" gives ["a", "b", "c"]. Arrays.asList returns a fixed-size list,
            // so callers can't add or remove entries. split drops trailing empty pieces, so "a;b;"
            // gives two entries.
            return Arrays.asList(adminsStr.split(";"));
        }
    }
}
