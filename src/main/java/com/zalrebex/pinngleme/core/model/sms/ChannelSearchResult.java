/*
 * Pairs a search string with the list of matching ChannelSearchObject entries; the list stays null
 * until it is set.
 */
package com.zalrebex.pinngleme.core.model.sms;

import java.util.List;

public class ChannelSearchResult {

    /**
     * Starts as an empty string, so an unset key is never null.
     */
    String searchKey = "";

    List<ChannelSearchObject> channelSearchObjectList;

    public List<ChannelSearchObject> getChannelSearchObjectList() {
        return channelSearchObjectList;
    }

    public void setChannelSearchObjectList(List<ChannelSearchObject> channelSearchObjectList) {
        this.channelSearchObjectList = channelSearchObjectList;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

}
