package com.zalrebex.lordedex.extended;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The search field of the gift minutes screen.
 */
public class EditTextBack extends AppCompatEditText {

    public EditTextBack(Context context) {
        super(context);
    }

    public EditTextBack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
