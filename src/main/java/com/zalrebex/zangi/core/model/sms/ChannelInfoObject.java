/*
 * Mutable, Jackson-annotated holder for a channel's details, nearly all kept as raw strings, even
 * count. Admins come two ways: a List of untyped objects, and a semicolon-joined string that
 * getAdminsList splits into entries. The accessors only read and write fields, toString dumps
 * every field, and getAdminsList is marked to be left out of JSON.
 */
package com.zalrebex.zangi.core.model.sms;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChannelInfoObject {
    /**
     * Every field is package-private and starts null, so code in this package can bypass the
     * accessors and any getter may return null until its setter runs.
     */
    String ownersStr;
    /**
     * Semicolon-separated text read by getAdminsList; it is kept apart from the admins list below,
     * and nothing here keeps the two in step.
     */
    String adminsStr;
    String subject;
    String description;
    String roomName;
    String private_link;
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
     * Element type is Object, so entries are whatever was set; it is not derived from adminsStr.
     */
    List<Object> admins;
    String ispublic;
    String role;
    String signed;
    String imghash;

    public ChannelInfoObject() {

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

    /**
     * Stores the given list itself, not a copy.
     */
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

    @Override
    public String toString() {
        // Prints each field as name='value', except admins, which is appended through
        // List.toString without quotes; a null field prints as 'null'.
        return "ChannelInfoObject{" +
                "ownersStr='" + ownersStr + '\'' +
                ", adminsStr='" + adminsStr + '\'' +
                ", subject='" + subject + '\'' +
                ", description='" + description + '\'' +
                ", roomName='" + roomName + '\'' +
                ", private_link='" + private_link + '\'' +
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
                '}';
    }

    /**
     * Marked JsonIgnore so Jackson does not treat this getter as an adminsList property.
     */
    @JsonIgnore
    public List<String> getAdminsList(){
        // adminsStr must not be null here. Empty text gives a new ArrayList; otherwise split on
        // ';' gives a fixed-size list that rejects add and remove. For example "a;b" yields [a,
        // b], ";a" yields ["", a], and trailing separators are dropped, so "a;b;" still yields [a,
        // b].
        return adminsStr.isEmpty() ? new ArrayList<String>() : Arrays.asList(adminsStr.split(";"));
    }
}
