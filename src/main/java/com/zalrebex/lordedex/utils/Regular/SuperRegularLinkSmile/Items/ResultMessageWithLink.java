/*
 * Adds a link URL string to a result message built from a SpannableString; the no-argument
 * constructor leaves the URL null until setLinkUrl is called.
 */
package com.zalrebex.lordedex.utils.Regular.SuperRegularLinkSmile.Items;

import android.text.SpannableString;

import com.zalrebex.lordedex.utils.Regular.SuperRegular.Items.ResultMessage;

public class ResultMessageWithLink extends ResultMessage {

    private String linkUrl;

    public ResultMessageWithLink(SpannableString message, String linkUrl) {
        super(message);
        this.linkUrl = linkUrl;
    }

    public ResultMessageWithLink() {
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
