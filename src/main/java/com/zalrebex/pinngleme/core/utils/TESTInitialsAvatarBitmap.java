package com.zalrebex.pinngleme.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * A contact's letter avatar: the initials on a solid tile whose colour follows the contact's id.
 */
public class TESTInitialsAvatarBitmap {

    private static final int SIZE = 200;
    private static final int[] TILE_COLORS = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8, 0xFF4DB6AC, 0xFFA1887F, 0xFF90A4AE};

    private final Context context;
    private final boolean round;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TESTInitialsAvatarBitmap(Context context, boolean round) {
        this.context = context;
        this.round = round;
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(SIZE * 0.4f);
    }

    public Bitmap getLetterTile(String firstName, String lastName, long extId) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint tile = new Paint(Paint.ANTI_ALIAS_FLAG);
        tile.setColor(TILE_COLORS[(int) Math.abs(extId % TILE_COLORS.length)]);
        if (round) {
            canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, tile);
        } else {
            canvas.drawRect(0, 0, SIZE, SIZE, tile);
        }
        String initials = initial(firstName) + initial(lastName);
        Rect bounds = new Rect();
        paint.getTextBounds(initials, 0, initials.length(), bounds);
        canvas.drawText(initials, SIZE / 2f, SIZE / 2f + bounds.height() / 2f, paint);
        return bitmap;
    }

    private static String initial(String name) {
        return name == null || name.isEmpty() ? "" : name.substring(0, 1).toUpperCase();
    }
}
