/*
 * Holds the state of one media transfer as a plain mutable bean: a message id, the local file to
 * save to, the linked LordedexMeMessage, a key, group data and flags for download progress and
 * video conversion. The accessors do no checks, so callers set whatever combination of fields they
 * need.
 */
package com.zalrebex.pinngleme.core.model.sms;

import java.io.File;

public class AWSMediaItem {

    private String msgId;
    private File saveFile;
    private LordedexMeMessage lordedexMeMessageFile;
    private boolean isDownloading;
    private String key;
    private String groupUid;
    private boolean isGroup;
    /**
     * Stays 0 until setProcessId is called, because int fields default to zero.
     */
    private int processId;
    /**
     * Starts false, so an item counts as not converted until setConvertedVideo(true) is called.
     */
    private boolean isConvertedVideo = false;

    public boolean isConvertedVideo() {
        return isConvertedVideo;
    }

    public void setConvertedVideo(boolean isConvertedVideo) {
        this.isConvertedVideo = isConvertedVideo;
    }

    public int getProcessId() {
        return processId;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public File getSaveFile() {
        return saveFile;
    }

    public void setSaveFile(File saveFile) {
        this.saveFile = saveFile;
    }

    public LordedexMeMessage getLordedexMeMessageFile() {
        return lordedexMeMessageFile;
    }

    public void setLordedexMeMessageFile(LordedexMeMessage lordedexMeMessageFile) {
        this.lordedexMeMessageFile = lordedexMeMessageFile;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setIsDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public String getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(String groupUid) {
        this.groupUid = groupUid;
    }
}
