package com.zalrebex.pinngleme.core.utils.contactutils;

import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;

/**
 * Text helpers of the contact and message code.
 */
public class Utils {

    /**
     * The web links in a message text, or null when it has none.
     */
    public static URLSpan[] getLinks(String text) {
        if (text == null) {
            return null;
        }
        SpannableString spannable = new SpannableString(text);
        if (!Linkify.addLinks(spannable, Linkify.WEB_URLS)) {
            return null;
        }
        return spannable.getSpans(0, spannable.length(), URLSpan.class);
    }
}
