/*
 * Bundles a conversation with the local File it is saved to and the flags that describe that
 * transfer: whether it is downloading, whether it is an avatar and whether a size should be sent,
 * plus a numeric process id. All state is mutable and set field by field, with no checks linking
 * one field to another.
 */
package com.zalrebex.pinngleme.core.model.sms;

import java.io.File;

public class GroupChatAmazonItem {
    /**
     * Read and written through getLordedexMeGroupChat and setLordedexMeGroupChat.
     */
    LordedexMeConversation pinnglemeGroupChat;
    File saveFile;
    boolean isDownloading;
    boolean isAvatar;
    int processId;

    boolean sendSize;

    public boolean isSendSize() {
        return sendSize;
    }

    public void setSendSize(boolean sendSize) {
        this.sendSize = sendSize;
    }

    public boolean isAvatar() {
        return isAvatar;
    }

    public void setAvatar(boolean avatar) {
        isAvatar = avatar;
    }

    public int getProcessId() {
        return processId;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public File getSaveFile() {
        return saveFile;
    }

    public void setSaveFile(File saveFile) {
        this.saveFile = saveFile;
    }

    public LordedexMeConversation getLordedexMeGroupChat() {
        return pinnglemeGroupChat;
    }

    public void setLordedexMeGroupChat(LordedexMeConversation pinnglemeGroupChat) {
        this.pinnglemeGroupChat = pinnglemeGroupChat;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }
}
