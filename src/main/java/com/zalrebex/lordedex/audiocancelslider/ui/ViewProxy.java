package com.zalrebex.lordedex.audiocancelslider.ui;

import android.view.View;

/**
 * Position and transparency of the views of the slide-to-cancel voice recording bar.
 */
public final class ViewProxy {

    private ViewProxy() {
    }

    public static float getX(View view) {
        return view.getX();
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
