/*
 * Copies a bitmap onto a new ARGB canvas of the same size, drawn over a filled white rounded
 * rectangle. The two overloads run identical steps, one on a Bitmap and one on a BitmapDrawable's
 * bitmap.
 */
package com.zalrebex.lordedex.screens.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class ImageHelper {

    private static int offset = 50;

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // The rectangle has half-width roundPx, a quarter of the shorter side, and is centred at a
        // quarter of the width and height. For 200x100: roundPx 25, centre (50,25), so the
        // rectangle spans (25,0) to (75,50).
        float roundPx = (width > height) ? height / 4 : width / 4;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL);

        float centerX = width / 4;
        float centerY = height / 4;
        RectF rectF = new RectF();

        rectF.set(centerX-roundPx, centerY-roundPx, centerX+roundPx, centerY+roundPx);

        canvas.drawRoundRect(rectF, 50, 50, paint);

        // The source is drawn 50 px right and down, so its last 50 px of width and height fall
        // outside the same-size output.
        canvas.drawBitmap(bitmap, offset, offset, null);

        return output;
    }

    public static BitmapDrawable getRoundedCornerBitmap(BitmapDrawable bitmapDrawable, int pixels) {

        Bitmap bitmap = bitmapDrawable.getBitmap();
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float roundPx = (width > height) ? height / 4 : width / 4;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL);

        float centerX = width / 4;
        float centerY = height / 4;
        RectF rectF = new RectF();

        rectF.set(centerX-roundPx, centerY-roundPx, centerX+roundPx, centerY+roundPx);

        canvas.drawRoundRect(rectF, 50, 50, paint);

        canvas.drawBitmap(bitmap, offset, offset, null);

        // The new drawable wraps the output bitmap, not the one from the input drawable.
        return new BitmapDrawable(output);
    }
}
