package com.zalrebex.pinngleme.core.model.sms;

import java.util.List;

/**
 * The jids of a sync-conversation event (RTMP_CHAT_EVENT_TYPE_SYNC_CONVERSATION), parsed with Gson.
 */
public class UpdateRoomByJidModel {

    private List<String> rooms;

    public List<String> getRooms() {
        return rooms;
    }

    public void setRooms(List<String> rooms) {
        this.rooms = rooms;
    }

}
