/*
 * Lists the three states of a message link, each paired with an integer index read through
 * getIndex.
 */
package com.zalrebex.pinngleme.core.model.sms.links.enums;

public enum MessageLinkStatus {
    NEED_TO_GET_INFO(0),
    WEB_INFO_IS_READY(1),
    BAD_URI(2);

    private int mIndex;

    MessageLinkStatus(int index) {
        this.mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Enum constants are single shared instances, so a new index set here is seen everywhere that
     * constant is used.
     */
    public void setIndex(int index) {
        this.mIndex = index;
    }
}
