package com.zalrebex.lordedex.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Colours, drawables and strings of the app's resources, read through the given context so the
 * context's theme and locale apply.
 */
public final class ResoursesUtils {

    private ResoursesUtils() {
    }

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static Drawable getDrawable(Context context, int drawableResId) {
        return ContextCompat.getDrawable(context, drawableResId);
    }

    public static String getString(Context context, int stringResId) {
        return context.getString(stringResId);
    }
}
