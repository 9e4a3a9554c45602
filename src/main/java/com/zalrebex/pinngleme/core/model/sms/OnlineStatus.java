package com.zalrebex.pinngleme.core.model.sms;

/**
 * The user's own online-status setting, as the messaging service sends it.
 */
public class OnlineStatus {

    private boolean show;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public OnlineStatus() {
    }

    public OnlineStatus(boolean show) {
        this.show = show;
    }

}
