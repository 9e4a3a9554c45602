/*
 * Static string helpers: comparisons and quoting that tolerate null, number parsing that falls
 * back to a default, and MD5 hashing through one lazily created digest. They also make random
 * strings and add link handling to a TextView. After adding Linkify spans, checkMessageForURL
 * makes the first "http" token or the first "@" token clickable. Clicks either open a browser
 * intent or, when online, ask the messaging service for channel info.
 */
package com.zalrebex.pinngleme.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.regex.Pattern;

public class LordedexMeStringUtils {
    private static final String TAG = LordedexMeStringUtils.class.getSimpleName();
    /**
     * A MessageDigest holds state between calls, so every use locks on this single shared
     * instance.
     */
    private static MessageDigest sMD5Digest;
    /**
     * 62-character alphabet of digits and upper- and lower-case letters.
     */
    static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    static SecureRandom rnd = new SecureRandom();

    public static boolean isNullOrEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * Two nulls count as a match and one null as a mismatch; ignoreCase lowercases both strings
     * with the default locale.
     */
    public static boolean startsWith(String a, String b, boolean ignoreCase) {
        if (null != a && null != b) {
            return ignoreCase ? a.toLowerCase().startsWith(b.toLowerCase()) : a.startsWith(b);
        } else if (null == a && null == b) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean equals(String a, String b, boolean ignoreCase) {
        if (null != a && null != b) {
            return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
        } else if (null == a && null == b) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes one mark from each end only when both ends carry it and the value is at least twice
     * the mark's length: "\"abc\"" with "\"" gives "abc", while a lone "\"" (length 1 < 2) is
     * returned unchanged.
     */
    public static String unquote(String value, String mark) {
        if (!isNullOrEmpty(value) && !isNullOrEmpty(mark)
                && value.length() >= 2 * mark.length()
                && value.startsWith(mark) && value.endsWith(mark)) {
            return value.substring(mark.length(), value.length() - mark.length());
        }

        return value;
    }

    /**
     * Returns s unchanged when either argument is null or empty.
     */
    public static String quote(String s, String mark) {
        if (isNullOrEmpty(s) || isNullOrEmpty(mark)) {
            return s;
        }

        return mark.concat(s).concat(mark);
    }

    public static long parseLong(String value, long defaultValue) {
        try {
            // One leading "+" is stripped, so "+123" parses to 123; malformed or out-of-range text
            // returns defaultValue.
            return isNullOrEmpty(value) ? defaultValue : Long.parseLong(value.startsWith("+") ? value.substring(1) : value);
        } catch (NumberFormatException e) {
        }
        return defaultValue;
    }

    public static int parseInt(String value, int defaultValue) {
        try {
            return isNullOrEmpty(value) ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
        return defaultValue;
    }

    /**
     * BigInteger(1, ...) reads the 16 digest bytes as a positive number, and toString(16) drops
     * leading zeros; a digest starting with byte 0x0a yields 31 hex chars, which the padding loop
     * restores to 32.
     */
    public static String getMD5(String s) {

        if (null == s) {
            return null;
        }

        try {
            // Lazy creation under the class lock, so concurrent first callers share a single
            // instance.
            synchronized (LordedexMeStringUtils.class) {
                if (null == sMD5Digest) {
                    sMD5Digest = MessageDigest.getInstance("MD5");
                }
            }

            BigInteger bigInt;
            synchronized (sMD5Digest) {
                sMD5Digest.reset();
                bigInt = new BigInteger(1, sMD5Digest.digest(s.getBytes("UTF-8")));
            }
            String hashtext = bigInt.toString(16);
            // zero pad to the full 32 hex chars
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }
            return hashtext;
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns the raw 16-byte digest, using the same shared instance and locking as getMD5.
     */
    public static byte[] getMD5Digest(String s) {

        if (null == s) {
            return null;
        }

        try {
            synchronized (LordedexMeStringUtils.class) {
                if (null == sMD5Digest) {
                    sMD5Digest = MessageDigest.getInstance("MD5");
                }
            }
            synchronized (sMD5Digest) {
                sMD5Digest.reset();
                return sMD5Digest.digest(s.getBytes("UTF-8"));
            }

        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Checks only non-null and length 32, not that the characters are hex digits.
     */
    public static boolean isValidMD5String(String s) {
        return null != s && s.length() == 32;
    }

    /**
     * Draws count characters uniformly from AB with SecureRandom; a count of 0 returns "", and a
     * negative count makes the StringBuilder constructor throw.
     */
    public static String generateRandPass(int count) {

        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
        }

        return sb.toString();
    }

    public static int[] getIndexesOfString(String text, String compare) {
        int[] indexes = new int[2];
        indexes[0] = text.indexOf(compare);
        indexes[1] = text.indexOf(" ", indexes[0]);
        int lineEnd = text.indexOf("\n", indexes[0]);
        if (lineEnd >= 0 && (indexes[1] < indexes[0] || lineEnd < indexes[1])) {
            indexes[1] = lineEnd;
        }
        if (indexes[1] < indexes[0]) {
            indexes[1] = text.length();
        }

        return indexes;
    }

    public static String validateUrlWithHttp(String url) {
        if (!url.toLowerCase().startsWith("http")) {
            url = "https://" + url;
        }
        // Intent schemes match case-sensitively, so "HTTP://" is lowered for a browser to take it.
        return Uri.parse(url).normalizeScheme().toString();
    }

    /**
     * Only the first "http" token or, failing that, the first "@" token gets the extra
     * ClickableSpan; the Linkify spans cover every match.
     */
    public static void checkMessageForURL(final Context context, TextView textView) {
        // The lookbehind rejects any non-whitespace character before "@", so a mention must start
        // the text or follow whitespace and must be followed by whitespace or the end.
        Pattern mentionPattern = Pattern.compile("(?<!(\\w|\\S))@\\w+(?!\\S)");
        // Runs of 9 to 20 digits, with an optional leading "+", become tel: links.
        Pattern phonePattern = Pattern.compile("((\\+[0-9]{9,20}))|(([0-9]{9,20}))");
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        Linkify.addLinks(textView, mentionPattern, "");
        Linkify.addLinks(textView, phonePattern, "tel:");
        final String messageText = textView.getText().toString();

        if (messageText.toLowerCase().contains("http")) {
            // The token is searched in lowercased text so any casing of "http" matches; the
            // resulting indices are then applied to the original text.
            int[] indexesOfUrl = getIndexesOfString(messageText.toLowerCase(), "http");

            // Built from the view's text, so ss keeps the Linkify spans added above.
            SpannableString ss = new SpannableString(textView.getText());
            final String url = messageText.substring(indexesOfUrl[0], indexesOfUrl[1]);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String urlWithHttp = validateUrlWithHttp(url);
                    Intent webIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(urlWithHttp));
                    // Needed so the activity can be started from a Context that is not an
                    // Activity.
                    webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(webIntent);

                }

            };
            ss.setSpan(clickableSpan, indexesOfUrl[0], indexesOfUrl[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ss);
            textView.setMovementMethod(LinkMovementMethod.getInstance());

        } else if (messageText.contains("@")) {
            final int[] indexesOfUrl = getIndexesOfString(messageText, "@");

            SpannableString ss = new SpannableString(messageText);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Every "@" is removed from the token, so "@news" asks for channel "news".
                    clickInnerLink(messageText.substring(indexesOfUrl[0], indexesOfUrl[1]).replace("@", ""));
                }

            };
            ss.setSpan(clickableSpan, indexesOfUrl[0], indexesOfUrl[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ss);
            textView.setMovementMethod(LinkMovementMethod.getInstance());

        }
    }

    /**
     * Silently does nothing while the network is disconnected.
     */
    private static void clickInnerLink(String channelName) {
        if (!LordedexMeApplication.isNetworkConnected()) {
            return;
        }

        LordedexMeEngine.getInstance().getMessagingService().sendGetChannelInfo(channelName);
    }

    public static String nullValue() {
        return "(null)";
    }

    public static String emptyValue() {
        return "";
    }
}
