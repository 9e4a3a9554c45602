/*
 * Routes taps on a TextView's text to a click listener, passing the tapped link's URL, or null
 * when no link is hit, along with the view and position stored at creation. getNewInstance builds
 * a new object on every call, so each one keeps its own view, position and listener. onTouchEvent
 * maps the touch point to a text offset and looks for a URLSpan there. It reports only on finger
 * lift, only while the dialog from AlertDialogUtils is absent or hidden, and only for presses
 * shorter than the long-press timeout.
 */
package com.zalrebex.lordedex.utils;

import android.app.Dialog;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.zalrebex.lordedex.interfaces.LinkMovementMethodClickListener;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class LordedexMeLinkMovementMethod extends LinkMovementMethod {

    private static final String TAG = LordedexMeLinkMovementMethod.class.getCanonicalName();
    private static volatile LordedexMeLinkMovementMethod sInstance;

    private LinkMovementMethodClickListener mClickListeners;
    private View mMainView;
    private int mPosition;

    /**
     * Every call constructs a fresh object, so callers must keep the returned method if they want
     * the same one.
     */
    public static MovementMethod getNewInstance(View mainView, int position, LinkMovementMethodClickListener listener) {
        synchronized (LordedexMeLinkMovementMethod.class) {
            return new LordedexMeLinkMovementMethod(mainView, position, listener);
        }
    }

    private LordedexMeLinkMovementMethod(View mainView, int position, LinkMovementMethodClickListener listener) {
        super();
        this.mMainView = mainView;
        this.mPosition = position;
        this.mClickListeners = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        Dialog dialog = AlertDialogUtils.getCurrentDialog();
        if (action == MotionEvent.ACTION_UP && (dialog == null || !dialog.isShowing())) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Moves the touch point from view coordinates into layout coordinates. For example, a
            // touch at x=50 with 10 px left padding and 20 px horizontal scroll gives layout x=60.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range returns every URLSpan covering the offset, and only the first of
            // them is used below.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            // Only short taps are treated as clicks
            if (event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout())
                if (link.length != 0) {
                    String url = link[0].getURL();
                    LordedexMeLog.i(TAG, "!!!!!url=" + url);
                    mClickListeners.OnClickListener(mMainView, url, mPosition);
                } else {
                    // A short tap away from any link is still reported, with a null URL.
                    mClickListeners.OnClickListener(mMainView, null, mPosition);
                }
            return true;
        }

        // Every event is consumed, so the default LinkMovementMethod handling of selection and
        // scrolling never runs.
        return true;
    }
}
