package com.zalrebex.lordedex.screens.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Draws the avatar of a contact without a photo: a square tile in a colour picked by the contact's
 * id, with the first letters of its two names (or of its number) in the middle. A large tile is
 * twice the size of the list avatar.
 */
public class InitialsAvatarBitmap {

    private static final int TILE_SIZE_DP = 56;
    private static final int[] TILE_COLORS = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6,
            0xFF4FC3F7, 0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFFFB74D, 0xFFA1887F
    };

    private final int tileSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    public InitialsAvatarBitmap(Context context, boolean largeTile) {
        float density = context.getResources().getDisplayMetrics().density;
        tileSize = Math.round(TILE_SIZE_DP * density * (largeTile ? 2 : 1));
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(tileSize * 0.4f);
    }

    public Bitmap getLetterTile(String firstName, String secondName, long id) {
        Bitmap tile = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        canvas.drawColor(TILE_COLORS[(int) (Math.abs(id) % TILE_COLORS.length)]);
        String initials = initials(firstName, secondName);
        if (!initials.isEmpty()) {
            paint.getTextBounds(initials, 0, initials.length(), bounds);
            canvas.drawText(initials, tileSize / 2f, tileSize / 2f + bounds.height() / 2f, paint);
        }
        return tile;
    }

    /**
     * The first letter of each name; a name that starts with no letter (a number) gives nothing.
     */
    private static String initials(String firstName, String secondName) {
        StringBuilder initials = new StringBuilder();
        for (String name : new String[]{firstName, secondName}) {
            if (name != null && !name.trim().isEmpty() && Character.isLetter(name.trim().charAt(0))) {
                initials.append(Character.toUpperCase(name.trim().charAt(0)));
            }
        }
        return initials.toString();
    }
}
