/*
 * Clickable span that opens its URL through a VIEW intent; text without a scheme is tried as http
 * first, then as https if that launch throws.
 */
package com.zalrebex.lordedex.utils.Regular.SuperRegularLinkSmile.Spans;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkClickableSpan extends ClickableSpan {

    private String url;

    public LinkClickableSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        if (!url.startsWith("http")) {
            // fall back to https when the http attempt fails
            if (startUrl(context, "http://" + url) != null) {
                startUrl(context, "https://" + url);
            }
        }
        else {
            startUrl(context, url);
        }
    }

    /**
     * Returns whatever startActivity threw, or null when the launch succeeded; onClick treats
     * non-null as the cue to retry.
     */
    private Exception startUrl(Context context, String url) {
        Exception exception = null;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            exception = e;
        }
        return exception;
    }
}
