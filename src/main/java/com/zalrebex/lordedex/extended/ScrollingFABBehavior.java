package com.zalrebex.lordedex.extended;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Hides the floating action button while the list under it scrolls down and shows it again when
 * it scrolls up.
 */
public final class ScrollingFABBehavior {

    private ScrollingFABBehavior() {
    }

    /**
     * dy > 0 (scrolling down) hides the button, dy < 0 shows it.
     */
    public static void hideShow(FloatingActionButton button, int dy) {
        if (dy > 0 && button.getVisibility() == View.VISIBLE) {
            button.hide();
        } else if (dy < 0 && button.getVisibility() != View.VISIBLE) {
            button.show();
        }
    }
}
