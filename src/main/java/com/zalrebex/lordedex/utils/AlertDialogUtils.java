/*
 * Builds and shows themed alert dialogs while tracking one current dialog in a static field. Each
 * show method gets a builder from getAlertDialog, sets the title, message and buttons, creates the
 * dialog, registers it with setCurrentDialog and only then shows it. setCurrentDialog dismisses
 * whatever was tracked before, so a new dialog from this class replaces the previous one.
 * Cancelling a dialog clears the tracked reference through the listener that getAlertDialog
 * installs. Callers who build their own dialog from getAlertDialog must call setCurrentDialog
 * after create to keep this tracking. Every show method returns silently when the context is null.
 */
package com.zalrebex.lordedex.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zalrebex.lordedex.R;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

/**
 * Utility class for showing alert dialogs.
 */
public class AlertDialogUtils {
	/**
	 * Log tag, used when dismissing a dialog fails.
	 */
	private static final String TAG = AlertDialogUtils.class.getCanonicalName();

	/**
	 * The one dialog this class treats as open: replaced by setCurrentDialog and cleared by
	 * dismissCurrentDialog or by the cancel listener from getAlertDialog.
	 */
	private static AlertDialog sCurrentDialog;

	/*
	 * Creates alert dialog builder with standard properties. Note: Builder is
	 * returned as reference to sCurrentDialog should be set after creating
	 * dialog from builder.
	 */
	public static AlertDialog.Builder getAlertDialog(Context context) {		
		// A null context falls back to the application context; the show methods never reach this
		// with null because they return early.
		Context applicationContext = context == null ? LordedexMeApplication.getContext() : context;
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(applicationContext,
				R.style.AppDialogTheme);
		alertDialog.setCancelable(true);
		// Back press or outside touch routes through setCurrentDialog(null), which dismisses the
		// tracked dialog and nulls the field.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {				
				setCurrentDialog(null);
			}
		});
		return alertDialog;
	}

	/*
	 * Shows dialog with message only.
	 */
	public static void showAlertWithMessage(Context context, int resourceId, boolean cancelable) {
		if (context == null) {
			return;
		}
		
		AlertDialog.Builder alertDialog = getAlertDialog(context);

		alertDialog.setTitle(R.string.titel_pinngleme);
		alertDialog.setMessage(resourceId);
		// Overrides the builder's default of true; with false, back press cannot cancel the
		// dialog, so the cancel listener does not clear the field that way.
		alertDialog.setCancelable(cancelable);
		// The empty listener still gives an OK button that closes the dialog. A button click
		// dismisses without cancelling, so sCurrentDialog keeps pointing at the closed dialog
		// until the next setCurrentDialog or dismissCurrentDialog.
		alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = alertDialog.create();		
		// Registering before show dismisses any previously tracked dialog first.
		AlertDialogUtils.setCurrentDialog(dialog);		
		dialog.show();
	}

	/**
	 * Same as the resource-id variant, but the message is passed as a ready string.
	 */
	public static void showAlertWithMessage(Context context, String msg, boolean cancelable) {
		if (context == null) {
			return;
		}
		
		AlertDialog.Builder alertDialog = getAlertDialog(context);
		
		alertDialog.setTitle(R.string.titel_pinngleme);
		alertDialog.setMessage(msg);
		alertDialog.setCancelable(cancelable);
		alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alertDiolog = alertDialog.create();
		AlertDialogUtils.setCurrentDialog(alertDiolog);
		alertDiolog.show();
	}

	/*
	 * Shows dialog with message and one button parametric in titleId,
	 * messageId, buttonLabelId.
	 */
	public static void showAlertWithMessage(Context context, int titleId, int messageId,
			int buttonLabelId, DialogInterface.OnClickListener onClickListener, boolean cancelable) {
		if (context == null) {
			return;
		}
		
		AlertDialog.Builder alertDialog = getAlertDialog(context);

		alertDialog.setTitle(titleId);
		alertDialog.setMessage(messageId);
		alertDialog.setCancelable(cancelable);
		// A null onClickListener still adds a button, which just closes the dialog when pressed.
		alertDialog.setPositiveButton(buttonLabelId, onClickListener);
		AlertDialog alertDiolog = alertDialog.create();
		AlertDialogUtils.setCurrentDialog(alertDiolog);
		alertDiolog.show();
	}

	/*
	 * Shows dialog with message and two buttons parametric in titleId,
	 * messageId, positive button label id (buttonLabelId) and negative button
	 * label id (cancelLabelId)
	 */
	public static void showAlertWithMessage(Context context, int titleId, int messageId,
			int buttonLabelId, int cancelLabelId, DialogInterface.OnClickListener onClickListener,
			DialogInterface.OnClickListener cancelClickListener, boolean cancelable) {
		if (context == null) {
			return;
		}
		
		AlertDialog.Builder alertDialog = getAlertDialog(context);

		alertDialog.setTitle(titleId);
		alertDialog.setMessage(messageId);
		alertDialog.setCancelable(cancelable);
		alertDialog.setPositiveButton(buttonLabelId, onClickListener);
		// cancelClickListener runs on the negative button; the positive button keeps
		// onClickListener.
		alertDialog.setNegativeButton(cancelLabelId, cancelClickListener);
		AlertDialog alertDiolog = alertDialog.create();
		AlertDialogUtils.setCurrentDialog(alertDiolog);
		alertDiolog.show();
	}

	/*
	 * Shows dialog with message and three buttons
	 */
	public static void showAlertWithMessage(Context context, int titleId, int messageId,
			int buttonLabelId, int cancelLabelId, int buttonLabelTwoId,
			DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener cancelClickListener,
			DialogInterface.OnClickListener onClickListenerTwo, boolean cancelable) {
		if (context == null) {
			return;
		}
		
		AlertDialog.Builder alertDialog = getAlertDialog(context);

		alertDialog.setTitle(titleId);
		alertDialog.setMessage(messageId);
		alertDialog.setCancelable(cancelable);
		alertDialog.setPositiveButton(buttonLabelId, onClickListener);
		// buttonLabelTwoId and onClickListenerTwo go to the neutral button, even though they come
		// after the negative button's arguments.
		alertDialog.setNeutralButton(buttonLabelTwoId, onClickListenerTwo);
		alertDialog.setNegativeButton(cancelLabelId, cancelClickListener);
		AlertDialog alertDiolog = alertDialog.create();
		AlertDialogUtils.setCurrentDialog(alertDiolog);
		alertDiolog.show();
	}

	/**
	 * Shows alert dialog with title and custom content view.
	 */
	public static void showAlertWithMessageView(Context context, int title, CharSequence message, View messageView, boolean cancelable) {
		if (context == null) {
			return;
		}
		
		AlertDialog.Builder alertDialog = getAlertDialog(context);
		
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setCancelable(cancelable);
		// No buttons are set, so this dialog closes only by cancel (when cancelable) or by code
		// such as dismissCurrentDialog.
		alertDialog.setView(messageView);
		AlertDialog alertDiolog = alertDialog.create();
		AlertDialogUtils.setCurrentDialog(alertDiolog);
		alertDiolog.show();
	}
	
	/**
	 * Two-button variant that takes the message as a string instead of a resource id.
	 */
	public static void showAlertWithMessage(Context context, int titleId, String messageText,
			int buttonLabelId, int cancelLabelId, DialogInterface.OnClickListener onClickListener,
			DialogInterface.OnClickListener cancelClickListener, boolean cancelable) {
		if (context == null) {
			return;
		}
		
		AlertDialog.Builder alertDialog = getAlertDialog(context);

		alertDialog.setTitle(titleId);
		alertDialog.setMessage(messageText);
		alertDialog.setCancelable(cancelable);
		alertDialog.setPositiveButton(buttonLabelId, onClickListener);
		alertDialog.setNegativeButton(cancelLabelId, cancelClickListener);
		AlertDialog alertDiolog = alertDialog.create();
		AlertDialogUtils.setCurrentDialog(alertDiolog);
		alertDiolog.show();
	}
	
	/**
	 * Always dismisses the tracked dialog first, even when it is the same object as dialog, and
	 * then stores the argument. Passing null just dismisses and clears.
	 */
	public static void setCurrentDialog(AlertDialog dialog) {
		AlertDialogUtils.dismissCurrentDialog();		
		sCurrentDialog = dialog;		
	}
	
	/**
	 * May return a dialog already closed by a button click, because only cancel and this class's
	 * own calls clear the field.
	 */
	public static AlertDialog getCurrentDialog() {
		return sCurrentDialog;
	}
	
	public static void dismissCurrentDialog() {
		if (sCurrentDialog != null) {	
			// Any exception from dismiss is logged and swallowed; the field is cleared afterwards
			// either way.
			try {
				sCurrentDialog.dismiss();				
			} catch (Exception e) {
				LordedexMeLog.e(TAG, "Can't dismiss dialog");				
			}	
			sCurrentDialog = null;
		}	
	}	
}
