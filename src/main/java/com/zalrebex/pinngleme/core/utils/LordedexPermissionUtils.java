/*
 * Maps each request code to a set of Android runtime permissions, checks whether they are all
 * held, and, when they are not, either shows an explanatory dialog, launches the system request or
 * opens the app's Settings page. Results come back asynchronously: the caller's OnPermissionResult
 * is stored in a static map under the request code, the hosting activity forwards the platform
 * callback to onPermissionActivityResult, and sendResult delivers the per-permission outcome and
 * removes the entry. Permissions the user refused without a rationale being offered are flagged in
 * the configuration service. Later requests for a flagged permission go to the Settings screen
 * instead of the system prompt.
 */
package com.zalrebex.pinngleme.core.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.IntDef;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalrebex.R;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Permission utility class that helps to check, request for permissions.
 * Users have to call hasPermission(...) to check whether particular permission is granted or not.
 * It can show the required permission dialog, when permission is not granted.
 * User has to add onPermissionActivityResult(...) callback in activity, when permission is requested.
 * OnPermissionResult interface used to get permission result in activity, when permission from fragment or dialog is requested.
 */

public class LordedexPermissionUtils {
    private static final String PERM_STR = "permissions_api23_";
    private static final String PERM_STR_FIRST_TIME_DIALOG = "permissions_api23_firsttime_";
    public static final String TAG = LordedexPermissionUtils.class.getCanonicalName();

    /**
     * Each code is used both as the platform request code and as the key into mListeners, so the
     * activity callback can route a result back to the listener that asked for it.
     */
    public static final int Z_PERMISSIONS_REQUEST_ALL = 1000;

    public static final int Z_PERMISSIONS_REQUEST_RECORD_AUDIO = 1001;
    public static final int Z_PERMISSIONS_REQUEST_CAMERA = 1002;
    public static final int Z_PERMISSIONS_REQUEST_CALL_STATE = 1003;
    public static final int Z_PERMISSIONS_REQUEST_SMS_STATE = 1004;

    public static final int Z_PERMISSIONS_REQUEST_LOCATION = 1005;
    public static final int Z_PERMISSIONS_REQUEST_CONTACTS = 1006;
    public static final int Z_PERMISSIONS_REQUEST_STORAGE = 1007;
    public static final int Z_PERMISSIONS_REQUEST_CALL_STATE_SMS_STATE = 1008;
    public static final int Z_PERMISSIONS_REQUEST_CAMERA_RECORD_AUDIO = 1009;
    public static final int Z_PERMISSIONS_REQUEST_STORAGE_CONTACTS = 1010;
    public static final int Z_PERMISSIONS_REQUEST_STORAGE_CAMERA = 1011;
    public static final int Z_PERMISSIONS_REQUEST_STORAGE_RECORD_AUDIO = 1012;

    public static final int Z_PERMISSIONS_REQUEST_WIFI_STATE_WIFI_STATE = 1013;
    public static final int Z_PERMISSIONS_REQUEST_SEND_SMS = 1014;
    public static final int Z_PERMISSIONS_REQUEST_STORAGE_DELETE_ACCOUNT = 1015;
    public static final int Z_PERMISSIONS_REQUEST_STORAGE_CONTACTS_CALL = 1016;
    public static final int Z_PERMISSIONS_REQUEST_ALERT_WINDOW = 1017;
    public static final int Z_PERMISSIONS_REQUEST_BLOCK = 1018;
    public static final int Z_PERMISSIONS_PAY_THROUGH_BAZAAR = 1019;


    /**
     * Source-only annotation: it lets lint reject ints outside this set at call sites and has no
     * effect at runtime.
     */
    @IntDef(value = {Z_PERMISSIONS_REQUEST_ALL,
            Z_PERMISSIONS_REQUEST_RECORD_AUDIO,
            Z_PERMISSIONS_REQUEST_CAMERA,
            Z_PERMISSIONS_REQUEST_CALL_STATE,
            Z_PERMISSIONS_REQUEST_SMS_STATE,
            Z_PERMISSIONS_REQUEST_LOCATION,
            Z_PERMISSIONS_REQUEST_CONTACTS,
            Z_PERMISSIONS_REQUEST_STORAGE,
            Z_PERMISSIONS_REQUEST_CALL_STATE_SMS_STATE,
            Z_PERMISSIONS_REQUEST_CAMERA_RECORD_AUDIO,
            Z_PERMISSIONS_REQUEST_STORAGE_CONTACTS,
            Z_PERMISSIONS_REQUEST_STORAGE_CAMERA,
            Z_PERMISSIONS_REQUEST_STORAGE_RECORD_AUDIO,
            Z_PERMISSIONS_REQUEST_WIFI_STATE_WIFI_STATE,
            Z_PERMISSIONS_REQUEST_SEND_SMS,
            Z_PERMISSIONS_REQUEST_STORAGE_DELETE_ACCOUNT,
            Z_PERMISSIONS_REQUEST_STORAGE_CONTACTS_CALL,
            Z_PERMISSIONS_REQUEST_ALERT_WINDOW,
            Z_PERMISSIONS_REQUEST_BLOCK,
            Z_PERMISSIONS_PAY_THROUGH_BAZAAR})

    @Retention(RetentionPolicy.SOURCE)
    private @interface PermissionType {
    }

    /**
     * Shared by every call. It holds at most one pending listener per request code, so a second
     * request of the same type replaces the first listener before it is answered. Entries stay
     * alive until a result, a dialog button or a granted check removes them.
     */
    private static final HashMap<Integer, OnPermissionResult> mListeners = new HashMap<>();

    /**
     * Registration flow: no explanatory dialog; a missing permission is asked for directly through
     * the system prompt, or through Settings if it was flagged as refused.
     */
    public static boolean hasPermissionForRegistration(Context current, @PermissionType int permissionType, OnPermissionResult permissionResult) {
        return hasPermission(current, permissionType, false, true, permissionResult);
    }

    /**
     * With showDeviedDialog true, a missing permission first shows this class's explanatory
     * dialog. With it false, the call only checks and returns without prompting or keeping the
     * listener.
     */
    public static boolean hasPermission(Context current, @PermissionType int permissionType, boolean showDeviedDialog, OnPermissionResult permissionResult) {
        return hasPermission(current, permissionType, showDeviedDialog, false, permissionResult);
    }

    /**
     * Returns true only when every mapped permission is held (or the device is below API 23). A
     * false return means the answer, if any, arrives later through the listener.
     */
    private static boolean hasPermission(Context current, @PermissionType int permissionType, boolean showDeviedDialog, boolean isRegistration, OnPermissionResult permissionResult) {
        // The application-context fallback lets the check still run, but the dialog and the system
        // request both need an Activity, so those steps are skipped for it.
        if (current == null) current = LordedexMeApplication.getContext();
        String[] permission;
        switch (permissionType) {
            case Z_PERMISSIONS_REQUEST_RECORD_AUDIO:
                permission = new String[]{Manifest.permission.RECORD_AUDIO};
                break;
            case Z_PERMISSIONS_REQUEST_CAMERA:
                permission = new String[]{Manifest.permission.CAMERA};
                break;
            case Z_PERMISSIONS_REQUEST_CALL_STATE:
                permission = new String[]{Manifest.permission.READ_PHONE_STATE};
                break;
            case Z_PERMISSIONS_REQUEST_SMS_STATE:
                permission = new String[]{};
                break;
            case Z_PERMISSIONS_REQUEST_LOCATION:
                permission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                break;
            case Z_PERMISSIONS_REQUEST_CONTACTS:
                permission = new String[]{Manifest.permission.READ_CONTACTS};
                break;
            case Z_PERMISSIONS_REQUEST_STORAGE_DELETE_ACCOUNT:
            case Z_PERMISSIONS_REQUEST_STORAGE:
                permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            case Z_PERMISSIONS_REQUEST_CALL_STATE_SMS_STATE:
                permission = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG};
                break;
            case Z_PERMISSIONS_REQUEST_CAMERA_RECORD_AUDIO:
                permission = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                break;
            case Z_PERMISSIONS_REQUEST_STORAGE_CONTACTS:
                permission = new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            case Z_PERMISSIONS_REQUEST_STORAGE_CONTACTS_CALL:
                // ANSWER_PHONE_CALLS exists only from API 26, so it is requested only on those
                // devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    permission = new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.CALL_PHONE};
                else
                    permission = new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};
                break;
            case Z_PERMISSIONS_REQUEST_BLOCK:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    permission = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.CALL_PHONE};
                else
                    permission = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE};
                break;
            case Z_PERMISSIONS_REQUEST_STORAGE_CAMERA:
                permission = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            case Z_PERMISSIONS_REQUEST_STORAGE_RECORD_AUDIO:
                permission = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            case Z_PERMISSIONS_REQUEST_WIFI_STATE_WIFI_STATE:
                permission = new String[]{Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
                break;
            case Z_PERMISSIONS_REQUEST_SEND_SMS:
                permission = new String[]{Manifest.permission.SEND_SMS};
                break;
            case Z_PERMISSIONS_REQUEST_ALERT_WINDOW:
                permission = new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW};
                break;
            case Z_PERMISSIONS_PAY_THROUGH_BAZAAR:
                permission = new String[]{"com.farsitel.bazaar.permission.PAY_THROUGH_BAZAAR"};
                break;
            // Codes without a case map to an empty array. An empty array has nothing to miss, so
            // the check reports it as granted.
            default:
                permission = new String[]{};
                break;
        }

        // Runtime permissions start at API 23. Below that, install-time grants cover everything,
        // which is why the listener is never stored there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // register listener to receive the result later
            if ((permissionResult != null && showDeviedDialog) || (permissionResult != null && isRegistration)) {
                // The listener is kept only on paths that can produce a later answer: the dialog
                // or the registration request.
                mListeners.put(permissionType, permissionResult);
            }
            return havePermissionFromAPI23(current, permission, permissionType, showDeviedDialog, isRegistration);
        } else {// in api less then then 23 all permissions included and not need ask again.
            return true;
        }
    }

    private static boolean havePermissionFromAPI23(Context current, String[] permission, int permissionType, boolean showDeviedDialog, boolean isRegistration) {
        if (current == null) current = LordedexMeApplication.getContext();


        // Example: for CAMERA plus RECORD_AUDIO with only CAMERA held, the loop stops at
        // RECORD_AUDIO and needToGrant becomes true.
        boolean needToGrant = false;
        for (String prm : permission) {
            // getting not granted permissions; the alert window is granted in Settings, which only
            // canDrawOverlays reports
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(prm) ? !Settings.canDrawOverlays(current)
                    : ContextCompat.checkSelfPermission(current, prm) != PackageManager.PERMISSION_GRANTED) {
                needToGrant = true;
                break;
            }
        }

        // All held: clearing the refusal flags means a later revocation is judged afresh. The
        // listener is dropped because the true return already answers the caller.
        if (!needToGrant) {
            setPermissionDenied(permission, false);
            mListeners.remove(permissionType);
            return true;
        }

        // The dialog decides what happens next. The result reaches the listener later from a
        // dialog button or from onPermissionActivityResult.
        if (showDeviedDialog) {
            showPermissionDialog(current, null, null, null, permissionType, permission);
            return false;
        }

        if (isRegistration) {
            // Order matters: a permission flagged as refused without rationale would get no system
            // prompt, so Settings is tried first. The overlay permission cannot be asked at
            // runtime. The system request needs an Activity to attach to.
            if (getPermissionDenied(permission)) {
                // start system app Settings
                startAppPermissionActivity(current);
            } else if (permissionType == Z_PERMISSIONS_REQUEST_ALERT_WINDOW) {
                startOverlayPermissionActivity(current);
            } else if (current instanceof Activity) {
                // start permission dialog
                ActivityCompat.requestPermissions((Activity) current, permission, permissionType);
            }
            return false;
        } else {
            // A check-only call never answers asynchronously, so any listener left under this code
            // from an earlier request is discarded.
            mListeners.remove(permissionType);
            return false;
        }
    }

    private static void sendResult(String[] permissions, int[] grantResults, int permissionType) {
        sendResult(permissions, grantResults, permissionType, null);
    }

    /**
     * With granted non-null, every permission gets that value. Otherwise each index of
     * grantResults decides. An empty or null grantResults, as the platform sends when the request
     * was interrupted, marks all as refused. Example: [CAMERA, RECORD_AUDIO] with results
     * [GRANTED, DENIED] gives (CAMERA,true),(RECORD_AUDIO,false) and areAllGranted false.
     */
    private static void sendResult(String[] permissions, int[] grantResults, int permissionType, Boolean granted) {
        ArrayList<Pair<String, Boolean>> result = new ArrayList<>();
        boolean isGrant;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (granted != null) {
                isGrant = granted;
            } else if (grantResults != null && grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                isGrant = true;
            } else {
                isGrant = false;
            }
            Pair<String, Boolean> pair = new Pair<>(permission, isGrant);
            result.add(pair);
        }

        // The listener is removed even if it throws, so one failing callback cannot leave a stale
        // entry for the next request.
        if (mListeners.containsKey(permissionType)) {
            try {
                mListeners.get(permissionType).onResult(result, areAllGranted(result));
            } catch (Exception e) {
                e.printStackTrace();
            }

            mListeners.remove(permissionType);
        } else {
            LordedexMeLog.e(TAG, "didnt registered listener");
        }
    }

    /**
     * The optional dismiss, cancel and key listeners are attached only when non-null. The request
     * code picks the text and is passed on to the system request, so the answer finds its
     * listener.
     */
    private static void showPermissionDialog(Context current, DialogInterface.OnDismissListener dismissListener, DialogInterface.OnCancelListener cancelListener, DialogInterface.OnKeyListener keyListener, final int requestCode, final String[] permissions) {
        // A dialog and requestPermissions both need a live Activity. Without one, nothing is shown
        // and any stored listener waits for a later call.
        if (current == null || !(current instanceof Activity) || ((Activity) current).isFinishing()) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(current, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        // Codes without a case, for example the alert window, produce a dialog with buttons but no
        // title or message.
        switch (requestCode) {
            case Z_PERMISSIONS_REQUEST_RECORD_AUDIO:
                builder.setTitle(R.string.permission_microphone_title);
                builder.setMessage(R.string.permission_microphone);
                break;
            case Z_PERMISSIONS_REQUEST_CAMERA:
                builder.setTitle(R.string.permission_camera_title);
                builder.setMessage(R.string.permission_camera);
                break;
            case Z_PERMISSIONS_REQUEST_CALL_STATE:
                builder.setMessage("LordedexMe needs the call permission");
                break;
            case Z_PERMISSIONS_REQUEST_LOCATION:
                builder.setTitle(R.string.permission_location_title);
                builder.setMessage(R.string.permission_location);
                break;
            case Z_PERMISSIONS_REQUEST_CONTACTS:
                builder.setMessage(R.string.permission_contacts_message);
                break;
            case Z_PERMISSIONS_REQUEST_STORAGE:
                builder.setTitle(R.string.permission_storage_title);
                builder.setMessage(R.string.permission_storage);
                break;
            case Z_PERMISSIONS_REQUEST_CALL_STATE_SMS_STATE:
                builder.setTitle(R.string.permission_call_sms_ask_title);
                builder.setMessage(R.string.permission_call_sms_ask);
                break;
            case Z_PERMISSIONS_REQUEST_CAMERA_RECORD_AUDIO:
                builder.setTitle(R.string.permission_camera_microphone_title);
                builder.setMessage(R.string.permission_camera_microphone);
                break;
            case Z_PERMISSIONS_REQUEST_STORAGE_CONTACTS:
                builder.setTitle(R.string.permission_storage_contacts_title);
                builder.setMessage(R.string.permission_storage_contacts);
                break;
            case Z_PERMISSIONS_REQUEST_STORAGE_CAMERA:
                builder.setTitle(R.string.permission_storage_camera_title);
                builder.setMessage(R.string.permission_storage_camera);
                break;
            case Z_PERMISSIONS_REQUEST_STORAGE_RECORD_AUDIO:
                builder.setTitle(R.string.permission_storage_microphone_title);
                builder.setMessage(R.string.permission_storage_microphone);
                break;
            case Z_PERMISSIONS_REQUEST_STORAGE_DELETE_ACCOUNT:
                builder.setTitle(R.string.permission_storage_title);
                builder.setMessage(R.string.permission_storage_delete_account);
                break;
            case Z_PERMISSIONS_REQUEST_BLOCK:
                builder.setTitle(R.string.permission_call_sms_ask_title);
                builder.setMessage(R.string.permission_block_message);
                break;
        }

        // If any permission in the set is flagged as refused, the positive button opens Settings,
        // because the system prompt would not show. Otherwise it continues to the system request.
        // Both negative buttons answer the listener with an empty list and false, then remove it.
        if (getPermissionDenied(permissions)) {
            builder.setPositiveButton(R.string.permission_settings_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startAppPermissionActivity(current);
                }
            });
            builder.setNegativeButton(R.string.permission_not_now_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListeners.containsKey(requestCode)) {
                        try {
                            mListeners.get(requestCode).onResult(new ArrayList<>(), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mListeners.remove(requestCode);
                    } else {
                        LordedexMeLog.e(TAG, "didnt registered listener");
                    }
                    dialog.cancel();
                }
            });
        } else {
            builder.setPositiveButton(R.string.permission_continue_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The overlay grant is made in Settings, so its result is not delivered
                    // through onPermissionActivityResult.
                    if (requestCode == Z_PERMISSIONS_REQUEST_ALERT_WINDOW) {
                        startOverlayPermissionActivity(current);
                    } else if (permissions != null) {
                        ActivityCompat.requestPermissions((Activity) current, permissions, requestCode);
                    }
                }
            });
            builder.setNegativeButton(R.string.permission_not_now_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListeners.containsKey(requestCode)) {
                        try {
                            mListeners.get(requestCode).onResult(new ArrayList<>(), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mListeners.remove(requestCode);
                    } else {
                        LordedexMeLog.e(TAG, "didnt registered listener");
                    }
                    dialog.cancel();
                }
            });
        }
        final DialogInterface.OnDismissListener dismissDialogListener = dismissListener;
        final DialogInterface.OnCancelListener cancelDialogListener = cancelListener;
        final DialogInterface.OnKeyListener keyDialogListener = keyListener;
        // Dialogs must be built and shown on the UI thread. A call from another thread is posted
        // to the activity's UI thread, found by comparing thread ids.
        if (Thread.currentThread().getId() != current.getMainLooper().getThread().getId()) {
            ((Activity) current).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = builder.create();
                    if (cancelDialogListener != null) {
                        dialog.setOnCancelListener(cancelDialogListener);
                    }
                    if (keyDialogListener != null) {
                        dialog.setOnKeyListener(keyDialogListener);
                    }
                    if (dismissDialogListener != null) {
                        dialog.setOnDismissListener(dismissDialogListener);
                    }
                    // Not cancelable, so back or outside taps cannot close the dialog without one
                    // of the buttons reporting to the listener.
                    dialog.setCancelable(false);
                    // The activity may have started finishing between posting the runnable and
                    // running it. Showing a dialog then would fail.
                    if (((Activity) current).isFinishing()) {
                        return;
                    }
                    dialog.show();
                }
            });
        } else {
            AlertDialog dlg = builder.create();
            if (cancelListener != null) {
                dlg.setOnCancelListener(cancelDialogListener);
            }
            if (keyListener != null) {
                dlg.setOnKeyListener(keyDialogListener);
            }
            if (dismissListener != null) {
                dlg.setOnDismissListener(dismissDialogListener);
            }
            dlg.setCancelable(false);
            if (((Activity) current).isFinishing()) {
                return;
            }
            dlg.show();
            Window window = dlg.getWindow();
            if (window != null) {
                // The width is set after show(), since the window's layout is applied once the
                // dialog is showing. The height follows the content.
                window.setLayout(LordedexMeConstants.alertSize, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Opens this app's details page in system Settings, where refused permissions can be switched
     * on by hand.
     */
    private static void startAppPermissionActivity(Context current) {
        if (current == null) current = LordedexMeApplication.getContext();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + current.getPackageName()));
        // NEW_TASK is needed when the context is not an Activity, such as the application
        // fallback. NO_HISTORY and EXCLUDE_FROM_RECENTS keep the Settings page out of the back
        // stack and the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        current.startActivity(intent);
    }

    /**
     * The alert window cannot be asked for at runtime (the request is refused at once): the user
     * grants it on this app's page of the Settings screen for drawing over other apps.
     */
    private static void startOverlayPermissionActivity(Context current) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + current.getPackageName()));
        // NEW_TASK allows starting from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        current.startActivity(intent);
    }

    /**
     * One boolean per permission name, stored under PERM_STR plus the name. It is written true
     * after a refusal without rationale and false once the whole set is held.
     */
    private static void setPermissionDenied(String[] permission, boolean denied) {
        for (String prm : permission) {
            LordedexMeEngine.getInstance().getConfigurationService().putBoolean(PERM_STR + prm, denied, true);
        }
    }

    /**
     * True if any permission in the set is flagged. Example: for [CAMERA, RECORD_AUDIO] with only
     * RECORD_AUDIO flagged, the result is true, so the whole set is sent to Settings.
     */
    private static boolean getPermissionDenied(String[] permission) {
        boolean perm = false;
        for (String prm : permission) {
            perm = perm | LordedexMeEngine.getInstance().getConfigurationService().getBoolean(PERM_STR + prm, false);
        }
        return perm;
    }

    /**
     * To be called from the activity's onRequestPermissionsResult with the same arguments. A
     * non-Activity context is ignored, and then the listener is not answered.
     */
    public static void onPermissionActivityResult(Context current, int permissionType, String[] permissions, int[] grantResults) {
        if (current != null && current instanceof Activity) {
            for (int i = 0; i < permissions.length; i++) {
                boolean response = ActivityCompat.shouldShowRequestPermissionRationale((Activity) current, permissions[i]);
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                // No rationale after a refusal is how the platform signals that it will not prompt
                // again, so the permission is flagged for the Settings path.
                if (!response && !granted) {
                    setPermissionDenied(new String[]{permissions[i]}, true);
                }
            }
            sendResult(permissions, grantResults, permissionType);
        }
    }

    /**
     * Stops at the first refusal. An empty list counts as all granted, which is why the dialog's
     * negative button passes false explicitly.
     */
    private static boolean areAllGranted(ArrayList<Pair<String, Boolean>> list) {
        boolean allGranted = true;

        for (Pair<String, Boolean> pair : list) {
            if (!pair.second) {
                allGranted = false;
                break;
            }
        }

        return allGranted;
    }

    @FunctionalInterface
    public interface OnPermissionResult {
        /**
         * Receives one (permission name, granted) pair per requested permission, in request order,
         * plus whether every pair is granted. The dialog's negative button sends an empty list
         * with false.
         */
        void onResult(ArrayList<Pair<String, Boolean>> result, boolean areAllGranted);
    }
}
