/*
 * Carries a list of ChannelSearchTopObject entries; the getter hands back the very list the setter
 * stored, so changes made through either reference are seen by every holder.
 */
package com.zalrebex.pinngleme.core.model.sms;

import java.util.ArrayList;

public class ChannelSearchTopResult {

    String reqVersion = "";

    ArrayList<ChannelSearchTopObject> channelSearchTopObjectList;

    public ArrayList<ChannelSearchTopObject> getChannelSearchTopObjectList() {
        return channelSearchTopObjectList;
    }

    public void setChannelSearchTopObject(ArrayList<ChannelSearchTopObject> channelSearchTopObject) {
        this.channelSearchTopObjectList = channelSearchTopObject;
    }
}
