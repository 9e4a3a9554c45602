package com.zalrebex.lordedex.screens.sms.new_smile.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalrebex.pinngleme.LordedexMeApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State of the emoji keyboard: the recently picked smiles, the skin color chosen per smile, the
 * pictures of the keyboard cells, and putting smiles into text views.
 */
public class SmileHelper {
    private static final String PREFERENCES_NAME = "smile_helper";
    private static final String RECENT_SMILES_KEY = "recent_smiles";
    private static final String RECENT_SEPARATOR = " ";
    /**
     * Two rows of the eight-column keyboard.
     */
    private static final int RECENT_LIMIT = 16;
    private static final int BIG_SMILE_SIZE_DP = 32;

    /**
     * Recent smiles, newest first, as loaded by loadRecentSmile. The keyboard counts and binds its
     * cells from this list, so it changes only when the keyboard is built.
     */
    public static final List<String> recentSmile = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Skin color modifier chosen for a base smile; a smile with no entry is shown uncolored.
     */
    public static final Map<String, String> smileColor = new ConcurrentHashMap<>();
    private static Set<String> allSmiles;

    private static SharedPreferences getPreferences() {
        return LordedexMeApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void loadRecentSmile() {
        String stored = getPreferences().getString(RECENT_SMILES_KEY, "");
        synchronized (recentSmile) {
            recentSmile.clear();
            if (!TextUtils.isEmpty(stored)) {
                recentSmile.addAll(Arrays.asList(stored.split(RECENT_SEPARATOR)));
            }
        }
    }

    /**
     * Stores the picked smile as the most recent one and returns it. The stored list is shown the
     * next time the keyboard is built, so the cells shown now keep their places.
     */
    public static String fixSmile(String smile) {
        if (TextUtils.isEmpty(smile)) {
            return smile;
        }
        SharedPreferences preferences = getPreferences();
        String stored = preferences.getString(RECENT_SMILES_KEY, "");
        List<String> recent = new ArrayList<>();
        recent.add(smile);
        if (!TextUtils.isEmpty(stored)) {
            for (String item : stored.split(RECENT_SEPARATOR)) {
                if (!item.equals(smile) && recent.size() < RECENT_LIMIT) {
                    recent.add(item);
                }
            }
        }
        preferences.edit().putString(RECENT_SMILES_KEY, TextUtils.join(RECENT_SEPARATOR, recent)).apply();
        return smile;
    }

    public static Drawable getSmileBigDrawable(String smile) {
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BIG_SMILE_SIZE_DP,
                LordedexMeApplication.getContext().getResources().getDisplayMetrics());
        return new SmileDrawable(smile, size);
    }

    /**
     * Puts text with smiles into the view. A single smile picked on the keyboard goes into an
     * input at its cursor, replacing the selection; any other text replaces the view's text.
     */
    public static void addedSmile(TextView textView, CharSequence text) {
        if (textView == null) {
            return;
        }
        if (textView instanceof EditText && text != null && isSmile(text.toString())) {
            Editable editable = ((EditText) textView).getText();
            int start = Math.max(Math.min(textView.getSelectionStart(), textView.getSelectionEnd()), 0);
            int end = Math.max(Math.max(textView.getSelectionStart(), textView.getSelectionEnd()), 0);
            editable.replace(start, end, text);
            ((EditText) textView).setSelection(start + text.length());
        } else {
            textView.setText(text);
        }
    }

    private static synchronized boolean isSmile(String text) {
        if (allSmiles == null) {
            allSmiles = new HashSet<>();
            for (String[] group : SmileData.dataColored) {
                allSmiles.addAll(Arrays.asList(group));
            }
        }
        return allSmiles.contains(text);
    }

    /**
     * Draws one smile as text, centred in a square of the given size.
     */
    private static class SmileDrawable extends Drawable {
        private final String smile;
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SmileDrawable(String smile, float size) {
            this.smile = smile == null ? "" : smile;
            this.size = Math.round(size);
            paint.setTextSize(size * 0.8f);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            float x = getBounds().exactCenterX();
            float y = getBounds().exactCenterY() - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(smile, x, y, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
