/*
 * Keeps at most one progress dialog in a static field. Showing a new dialog first dismisses the
 * one before it, and dismissCurrentDialog closes whichever dialog is current.
 */
package com.zalrebex.lordedex.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialogs utils class
 */
public class ProgressDialogUtils {

    private static ProgressDialog sDialog;

    public static void showDialog(final Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        // The dialog is not cancelable and has no cancel listener.
        ProgressDialogUtils.showDialog(context, title, message, indeterminate, false, null);
    }

    public static void showDialog(final Context context, CharSequence title, CharSequence message, boolean indeterminate,
                                  boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // With a null context nothing is shown and any earlier dialog stays up.
        if (context == null) {
            return;
        }
        // Dismissing first keeps an earlier dialog from being left on screen once the field is
        // overwritten.
        dismissCurrentDialog();
        sDialog = ProgressDialog.show(context, title, message, indeterminate, cancelable, cancelListener);
        setCurrentDialog(sDialog);
    }

    private static void setCurrentDialog(ProgressDialog dialog) {
        sDialog = dialog;
    }

    public static void dismissCurrentDialog() {
        try {
            if (sDialog != null && sDialog.isShowing()) {
                sDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            return;
        }
    }
}
