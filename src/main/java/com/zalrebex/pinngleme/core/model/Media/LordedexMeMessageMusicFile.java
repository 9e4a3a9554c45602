/*
 * Wraps a message as a music entry with a file name, a position, a now-playing flag and a remote
 * link. The constructors that take only a message, or a message and a position, fill the file name
 * from the message's JSON info through getFileNameIfMessageMP3. The full constructor takes every
 * value as given. The no-argument constructor starts with an empty name and a null message.
 */
package com.zalrebex.pinngleme.core.model.Media;

import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class LordedexMeMessageMusicFile {
    String fileName;
    LordedexMeMessage lordedexMeMessage = null;
    boolean nowPlaying;
    /**
     * Set only by the full constructor or setLinkOnAWS; the other constructors leave it null.
     */
    String linkOnAWS;
    int position;

    public LordedexMeMessageMusicFile() {
        fileName = "";
    }

    public LordedexMeMessageMusicFile(LordedexMeMessage lordedexMeMessage, int position, boolean nowPlaying, String linkOnAWS, String fileName) {
        this.fileName = fileName;
        this.linkOnAWS = linkOnAWS;
        this.nowPlaying = nowPlaying;
        this.position = position;
        this.lordedexMeMessage = lordedexMeMessage;
    }

    public LordedexMeMessageMusicFile(LordedexMeMessage lordedexMeMessage, int position) {
        this.position = position;
        this.lordedexMeMessage = lordedexMeMessage;
        this.fileName = getFileNameIfMessageMP3(lordedexMeMessage);
    }

    public LordedexMeMessageMusicFile(LordedexMeMessage lordedexMeMessage) {
        this.lordedexMeMessage = lordedexMeMessage;
        this.fileName = getFileNameIfMessageMP3(lordedexMeMessage);
    }

    public int getPosition() {
        return position;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLinkOnAWS() {
        return linkOnAWS;
    }

    public LordedexMeMessage getLordedexMeMessage() {
        return lordedexMeMessage;
    }

    public boolean isNowPlaying() {
        return nowPlaying;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLinkOnAWS(String linkOnAWS) {
        this.linkOnAWS = linkOnAWS;
    }

    public void setNowPlaying(boolean nowPlaying) {
        this.nowPlaying = nowPlaying;
    }

    public void setLordedexMeMessage(LordedexMeMessage lordedexMeMessage) {
        this.lordedexMeMessage = lordedexMeMessage;
    }

    /**
     * Returns the fileName value from the message's msgInfo JSON only when fileType equals "mp3",
     * ignoring case; otherwise it returns an empty string. msgInfo must parse to a JSON object, or
     * the cast fails.
     */
    public static String getFileNameIfMessageMP3(LordedexMeMessage lordedexMeMessage) {
        JsonParser parser = new JsonParser();
        JsonObject jObject = (JsonObject) parser.parse(lordedexMeMessage.getMsgInfo());
        LordedexMeLog.d("SHARED_FILE getFileNameIfMessageMP3", "\n file name: | " + jObject.get("fileName") + " | " + jObject.get("fileType") + " |\n\n");
        String fileName = "";
        try {
            if (jObject.get("fileType") != null && jObject.get("fileType").getAsString().equalsIgnoreCase("mp3")) {
                fileName = jObject.get("fileName").getAsString();
            }
        } catch (UnsupportedOperationException ue) {
        }
        return fileName;
    }
}
