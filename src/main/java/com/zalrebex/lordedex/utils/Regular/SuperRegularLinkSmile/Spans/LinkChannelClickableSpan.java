/*
 * Clickable text span that, when tapped, strips a leading channel prefix from its stored text,
 * tells the conversation view a link was clicked, and then asks the messaging service for that
 * channel's info.
 */
package com.zalrebex.lordedex.utils.Regular.SuperRegularLinkSmile.Spans;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;

public class LinkChannelClickableSpan extends ClickableSpan {

    private String url;
    private ConversationView conversationView;

    public LinkChannelClickableSpan(String url, ConversationView conversationView) {
        this.url = url;
        this.conversationView = conversationView;
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        // Without a context or a conversation view the tap is ignored, so no request is sent.
        if (context == null || conversationView == null) {
            return;
        }
        // The prefix is stripped in the field itself, so later taps see it already gone; e.g.
        // "@news" becomes "news". replace drops every occurrence of the host prefix, while
        // replaceFirst drops only the first "@".
        if (url.startsWith("@")) {
            url = url.replaceFirst("@", "");
        }
        else if (url.startsWith("www.chan.example/")) {
            url = url.replace("www.chan.example/", "");
        }

        conversationView.linkClicked();

        Engine.getInstance().getMessagingService().sendGetChannelInfo(url);
    }
}
