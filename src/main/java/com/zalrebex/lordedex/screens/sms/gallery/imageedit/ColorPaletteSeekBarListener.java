/*
 * Receives int updates; the colour seek bar passes opaque ARGB colours to setColorChange.
 */
package com.zalrebex.lordedex.screens.sms.gallery.imageedit;

public interface ColorPaletteSeekBarListener {

    void setColorChange(int color);
    void setStrokeWidthChange(int color);

}
