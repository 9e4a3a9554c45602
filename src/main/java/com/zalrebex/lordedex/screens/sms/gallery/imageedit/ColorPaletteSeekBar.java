/*
 * A seek bar whose track is painted as a rounded colour gradient and whose dragged position is
 * turned into an opaque RGB colour. Each constructor builds the track and range, then registers
 * the bar as its own change listener. User drags map progress 0–1791 piecewise onto red, green and
 * blue and pass the colour to the ColorPaletteSeekBarListener set through setListener;
 * programmatic progress changes report nothing.
 */
package com.zalrebex.lordedex.screens.sms.gallery.imageedit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.zalrebex.lordedex.utils.LordedexMeUtils;

public class ColorPaletteSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG_DRAW = "myDrawLogs";
    /**
     * Called without a null check on user drags, so setListener must run before the user can move
     * the thumb.
     */
    ColorPaletteSeekBarListener listener;
    public ColorPaletteSeekBar(Context context) {
        super(context);
        initializing();
        // A SeekBar holds one change listener, so a later outside setOnSeekBarChangeListener call
        // would replace this one and stop colour reports.
        setOnSeekBarChangeListener(this);
    }

    public ColorPaletteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializing();
        setOnSeekBarChangeListener(this);
    }

    public ColorPaletteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializing();
        setOnSeekBarChangeListener(this);
    }

    private void initializing(){
        // Eight colour stops span 240 dp from x 0; with null positions they are spaced evenly, and
        // MIRROR reflects the gradient past that width.
        Shader shader = new LinearGradient(0, 0, LordedexMeUtils.dpToPx(240), 0, new int[]{
                0xff000000,
                0xff0000ff,
                0xff00ff00,
                0xff00ffff,
                0xffff0000,
                0xffff00ff,
                0xffffff00,
                0xffffffff,
        }, null, Shader.TileMode.MIRROR);

        int r = LordedexMeUtils.dpToPx(10);
        float radius  = r;
        // RoundRectShape takes eight values, an x and a y radius for each of the four corners,
        // here all 10 dp.
        float[] outerRadii = new float[] {radius,radius,radius,radius,radius,radius,radius,radius};
        RoundRectShape r1 = new RoundRectShape(outerRadii,null,null);
        ShapeDrawable drawable = new ShapeDrawable(r1);
        drawable.getPaint().setShader(shader);

        setProgressDrawable(drawable);
        // Only on API 24 exactly, the split track is turned off so the track is drawn without a
        // gap around the thumb.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            setSplitTrack(false);
        }
        // Seven 256-step segments give 0–1791; the starting 680 falls in the 512–767 segment (r 0,
        // g 255, b 168), though setting it reports nothing to the listener.
        setMax(1791);
        setProgress(680);
    }

    public void setListener(ColorPaletteSeekBarListener listener) {
        this.listener = listener;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
       int r = 0;
       int b = 0;
       int g = 0;

        // Only user drags produce a colour, so setProgress calls from code stay silent.
        if(fromUser){
            // each segment of 256 steps blends towards the next colour of the gradient
            if (progress < 256) {
                r = 0;
                g = 0;
                b = progress;
            } else if (progress < 512) {
                // For progress 300: g = 300 % 256 = 44 and b = 255 - 44 = 211.
                r = 0;
                g = progress % 256;
                b = 255 - progress % 256;
            } else if (progress < 768) {
                r = 0;
                g = 255;
                b = progress % 256;
            } else if (progress < 1024) {
                // Each segment starts at a multiple of 256, so progress % 256 is the offset inside
                // it; 800 gives r 32, g 223, b 223.
                r = progress % 256;
                g = 255 - progress % 256;
                b = 255 - progress % 256;
            } else if (progress < 1280) {
                r = 255;
                g = 0;
                b = progress % 256;
            } else if(progress < 1536) {
                r = 255;
                g = progress % 256;
                b = 255 - progress % 256;
            } else if(progress >= 1792){
                    r = 0;
                    g = 0;
                    b = 0;

            } else {
                // Covers 1536 up to the maximum 1791; 1600 gives offset 64 and the colour r 255, g
                // 255, b 64.
                r = 255;
                g = 255;
                b = progress % 256;
            }

            // Alpha is fixed at 255, so every reported colour is opaque.
            int color = Color.argb(255, r, g, b);
            listener.setColorChange(color);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
