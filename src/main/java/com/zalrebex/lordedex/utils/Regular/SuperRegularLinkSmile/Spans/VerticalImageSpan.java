/*
 * Image span that sizes its drawable to a fixed 26dp square and centres it vertically on the text
 * rather than sitting it on the baseline. getSize reports the width and stretches the line metrics
 * to fit the image; draw shifts the canvas so the image's middle meets the text's middle.
 */
package com.zalrebex.lordedex.utils.Regular.SuperRegularLinkSmile.Spans;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.zalrebex.lordedex.utils.LordedexMeUtils;

public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable = super.getDrawable();

        // Bounds are set on every call, because getSize and draw each fetch the drawable through
        // this method.
        drawable.setBounds(0, 0, LordedexMeUtils.dpToPx(26), LordedexMeUtils.dpToPx(26));

        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int textHeight = pfm.descent - pfm.ascent;
            int drHeight = rect.bottom - rect.top;
            // Centre of the text relative to the baseline: ascent is negative, so ascent -40 and
            // descent 10 give height 50 and centre -15.
            int centerY = pfm.ascent + textHeight / 2;

            // Metrics span the centre plus or minus half the image height; with centre -15 and an
            // 80px image, ascent becomes -55 and bottom 25, so the line grows when the image is
            // taller than the text.
            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }
        // The right bound is the full width because the bounds start at 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();

        Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
        // The shift puts the image's top half its height above the text centre, y + descent -
        // textHeight / 2; save and restore keep the shift out of later drawing.
        int textHeight = pfm.descent - pfm.ascent;

        //   x is where the span begins to draw
        //   y + pfm.descent - textHeight / 2 gives you the center line of the span
        canvas.translate(x, y + pfm.descent - textHeight / 2 - (d.getBounds().bottom - d.getBounds().top) / 2);
        d.draw(canvas);
        canvas.restore();
    }
}
