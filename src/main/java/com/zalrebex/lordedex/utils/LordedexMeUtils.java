package com.zalrebex.lordedex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * Helpers of the legacy screens: sizes, number and text formatting, bitmaps, notifications to
 * observers.
 */
public class LordedexMeUtils {

    private static final int MAX_COUNT_FOR_SEND_MEDIA = 10;
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int HIGHLIGHT_COLOR = 0xFF1976D2;

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The digits of the number in the current locale's numerals; other characters stay.
     */
    public static String localeFormatNumber(String number) {
        if (number == null) {
            return null;
        }
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        StringBuilder result = new StringBuilder();
        for (char c : number.toCharArray()) {
            result.append(Character.isDigit(c) ? format.format(Character.digit(c, 10)) : String.valueOf(c));
        }
        return result.toString();
    }

    /**
     * Sends the action to the app's receivers and to NotificationCenter's observers; the jid, when
     * given, goes along as the "jid" extra.
     */
    public static void sendNotificationToObserver(NotificationCenter.NotificationType type, String action, String jid) {
        Context context = LordedexMeApplication.getContext();
        Intent intent = new Intent(action);
        if (jid != null) {
            intent.putExtra("jid", jid);
        }
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(type, intent);
    }

    /**
     * Shows the text with every occurrence of the search key, in any case, coloured.
     */
    public static void highlightText(TextView textView, CharSequence text, String searchKey, TextView.BufferType bufferType) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (searchKey != null && !searchKey.isEmpty()) {
            String lower = spannable.toString().toLowerCase();
            String key = searchKey.toLowerCase();
            int start = lower.indexOf(key);
            while (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, start + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = lower.indexOf(key, start + key.length());
            }
        }
        textView.setText(spannable, bufferType);
    }

    /**
     * The flag image of a country, from the app's assets (flags/<iso>.png); null when absent.
     */
    public static Bitmap getFlagFromAssets(String isoCode) {
        if (isoCode == null) {
            return null;
        }
        try (InputStream in = LordedexMeApplication.getContext().getAssets().open("flags/" + isoCode.toLowerCase(Locale.ENGLISH) + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A duration in milliseconds rounded to whole seconds.
     */
    public static int roundDuration(int durationMillis) {
        return Math.round(durationMillis / 1000f);
    }

    public static boolean isFarsiCurrentLanguage() {
        return "fa".equals(Locale.getDefault().getLanguage());
    }

    /**
     * "+" and the number of a jid, e.g. "37411111111@msg.chatservice.example" gives "+37411111111".
     */
    public static String getPlusNumberFromJid(String jid) {
        String number = LordedexMeEngineUtils.getNumberFromJid(jid);
        if (number == null || number.isEmpty() || number.startsWith("+")) {
            return number;
        }
        return "+" + number;
    }

    /**
     * "+" and the owner's number of a channel pid, the part before the first "/".
     */
    public static String getPlusNumberFromPid(String pid) {
        if (pid == null) {
            return null;
        }
        int slash = pid.indexOf('/');
        return getPlusNumberFromJid(slash < 0 ? pid : pid.substring(0, slash));
    }

    /**
     * The bitmap cut to a circle.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * The id the app keeps for this device and user: stable for the same user on this install.
     */
    public static String getSimId(Context context, String userNumber) {
        String seed = context.getPackageName() + ":" + (userNumber == null ? "" : userNumber);
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }

    /**
     * The phone-number label in the user's language: a numeric contacts type ("2" = mobile ...)
     * becomes its localized name; any other label is shown as it is.
     */
    public static String localisationLabels(String label, Context context) {
        if (label == null) {
            return "";
        }
        try {
            int type = Integer.parseInt(label);
            return context.getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(type));
        } catch (NumberFormatException e) {
            return label;
        }
    }

    public static boolean isNumeric(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (char c : text.toCharArray()) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows who wrote the message: "You" for own messages, else the contact's name, the profile's
     * name or the number.
     */
    public static void getNameFromLordedexMeMessage(LordedexMeMessage message, TextView textView, Context context) {
        if (!message.isIncoming()) {
            textView.setText(context.getString(R.string.you));
            return;
        }
        String number = LordedexMeEngineUtils.getNumberFromJid(message.getFrom());
        LordedexMeContact contact = LordedexMeEngine.getInstance().getContactService().getContactByNumber(number);
        if (contact != null && contact.getName() != null) {
            textView.setText(contact.getName());
        } else {
            textView.setText(LordedexMeProfileServiceImpl.setNameByProfile(
                    LordedexMeEngine.getInstance().getLordedexMeProfileService().getProfileFromMap(number), getPlusNumberFromJid(number)));
        }
    }

    public static int getMaxCountForSendMedia() {
        return MAX_COUNT_FOR_SEND_MEDIA;
    }

    /**
     * The dialled number with only its digits and a leading "+".
     */
    public static String makeGSMNumber(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[^0-9]", "");
        return number.trim().startsWith("+") ? "+" + digits : digits;
    }

    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Width and height of the whole display, system bars included.
     */
    public static int[] getRealSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Width and height of the area the app draws in.
     */
    public static int[] getSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getHeight(Activity activity) {
        return getSize(activity)[1];
    }

    /**
     * A blurred copy: the bitmap scaled down by the radius and back up.
     */
    public static Bitmap imageBlur(Bitmap bitmap, int radius) {
        int factor = Math.max(1, radius * 2);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / factor), Math.max(1, bitmap.getHeight() / factor), true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }
}
