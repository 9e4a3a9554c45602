package com.zalrebex.lordedex.utils;

import android.view.View;
import android.widget.TextView;

/**
 * Sets up the keys of a dial pad: each key shows its digit (with its letters under it) and carries
 * its key code as tag, which the click listener reads.
 */
public final class DialerUtils {

    private DialerUtils() {
    }

    public static void setDialerTextButton(View root, int buttonId, String number, String letters, int tag, View.OnClickListener listener) {
        View button = root.findViewById(buttonId);
        if (button instanceof TextView) {
            ((TextView) button).setText(letters.isEmpty() ? number : number + "\n" + letters);
        }
        setDialerImageButton(root, buttonId, tag, listener);
    }

    public static void setDialerImageButton(View root, int buttonId, int tag, View.OnClickListener listener) {
        View button = root.findViewById(buttonId);
        button.setTag(tag);
        button.setOnClickListener(listener);
    }
}
