package com.zalrebex.lordedex.screens;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

/**
 * Represents a reusable error dialog.
 *
 * Usage:
 * To implement this interface in any class and call 'showErrorDialog()'
 * to use default alert dialog for displaying errors inside applications.
 */
public interface ErrorDialogService {

    /**
     * Displays default error dialog to user.
     *
     * @param context Context in which dialog need to be displayed.
     * @param onDialogClose Runnable, representing action run when the OK button is pressed. (Optional)
     */
    default void showErrorDialog(Context context, Runnable onDialogClose) {
        // Without a context no dialog can be built, so nothing is shown and onDialogClose never
        // runs.
        if (context == null) {
            return;
        }
        AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(context);
        alertDialog.setTitle(R.string.error_dialog_title);
        alertDialog.setMessage(R.string.error_dialog_message);
        alertDialog.setCancelable(true);
        // onDialogClose is optional and only the OK button runs it. Since the dialog is
        // cancelable, closing it by back or an outside touch skips it.
        alertDialog.setPositiveButton(R.string.autostart_ok_btn, (DialogInterface dialog, int which) -> {
            if (onDialogClose != null) {
                onDialogClose.run();
            }
        });

        AlertDialog alert = alertDialog.create();
        // show() throws BadTokenException when the context's window token is no longer valid. It
        // is logged here instead of reaching the caller.
        try {
            alert.show();
        } catch (WindowManager.BadTokenException e) {
            LordedexMeLog.e(ErrorDialogService.class.getCanonicalName(), e.getMessage());
        }
        AlertDialogUtils.setCurrentDialog(alert);
    }
}
