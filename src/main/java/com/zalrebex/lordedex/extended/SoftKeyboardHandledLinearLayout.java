package com.zalrebex.lordedex.extended;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells when the soft keyboard opens or closes over it: the layout shrinking
 * is taken as the keyboard opening, delta being the height it lost.
 */
public class SoftKeyboardHandledLinearLayout extends LinearLayout {

    public interface SoftKeyboardVisibilityChangeListener {
        void onSoftKeyboardShow();

        void onSoftKeyboardHide();
    }

    public int delta;
    private int fullHeight;
    private boolean keyboardShown;
    private SoftKeyboardVisibilityChangeListener listener;

    public SoftKeyboardHandledLinearLayout(Context context) {
        super(context);
    }

    public SoftKeyboardHandledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardVisibilityChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (height > fullHeight) {
            fullHeight = height;
        }
        if (height < fullHeight && !keyboardShown) {
            keyboardShown = true;
            delta = fullHeight - height;
            if (listener != null) {
                listener.onSoftKeyboardShow();
            }
        } else if (height == fullHeight && keyboardShown) {
            keyboardShown = false;
            if (listener != null) {
                listener.onSoftKeyboardHide();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
