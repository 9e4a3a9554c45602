/*
 * A privacy settings screen with tick boxes for online status, "seen", typing and, when
 * LordedexMeConstants.IS_NOTIFY_WHO_JOINS is on, join notifications. Each toggle stores the new
 * value in the storage service as the string "true" or "false", flips the box and asks
 * SynchronizationManager to sync settings. Synced changes come back through
 * onSettingsSyncListener, which reloads the boxes on the main thread. The listener is registered
 * at the end of onCreateView and removed in onDestroyView. The class also holds an account
 * deletion flow: a confirmation dialog, a storage permission check, a server-side delete, then a
 * local wipe and an app restart.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.utils.ProgressDialogUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.OnSyncListener;
import com.zalrebex.pinngleme.core.SynchronizationManager;
import com.zalrebex.pinngleme.core.dataaccess.DBConnector;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConfigurationEntry;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;

import java.io.File;

public class PrivacySettingsFragment extends BaseScreen {
    /**
     * Serves both as the screen id passed to setScreenId and as the log tag.
     */
    private static final String TAG = PrivacySettingsFragment.class.getCanonicalName();
    private CheckBox showOnLineStatus;
    private CheckBox showSeen;
    private CheckBox showTyping;
    private CheckBox showJoinPush;
    private LinearLayout showJoinNotification;

    /**
     * The callback posts to the main looper because it changes views, and it refreshes the boxes
     * only while getUserVisibleHint() is true.
     */
    OnSyncListener onSettingsSyncListener = new OnSyncListener() {
        @Override
        public void onSyncReceived() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (getUserVisibleHint()) {
                        initChackBoxesValues();
                    }
                }
            });
        }
    };


    public PrivacySettingsFragment() {
        super();
        setScreenId(TAG);
        setScreenType(BaseScreen.SCREEN_TYPE.MORE_T);
    }

    /**
     * A stored setting wins; otherwise online status and typing fall back to the configuration
     * value (default true), and "seen" falls back to true. The join box is read only when the
     * feature flag is on, so its fallback in that branch is true.
     */
    private void initChackBoxesValues() {
        showOnLineStatus.setChecked(getStorageService().getBooleanSetting("SHOW_ONLINE_STATUS",
                getConfigurationService().getBoolean("SHOW_ONLINE_STATUS", true)));
        showSeen.setChecked(getStorageService().getBooleanSetting("SHOW_SEEN", true));
        showTyping.setChecked(getStorageService().getBooleanSetting("SHOW_TYPING",
                getConfigurationService().getBoolean("SHOW_TYPING", true)));
        if (LordedexMeConstants.IS_NOTIFY_WHO_JOINS) {
            showJoinPush.setChecked(getStorageService().getBooleanSetting(LordedexMeConstants.JOIN_PUSH, LordedexMeConstants.IS_NOTIFY_WHO_JOINS));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.privicy_settings_fragment, container, false);
        final RelativeLayout onLineStatusLayout = (RelativeLayout) rootView.findViewById(R.id.on_line_status);
        showOnLineStatus = (CheckBox) rootView.findViewById(R.id.check_box_on_line_status);
        final RelativeLayout typingLayout = (RelativeLayout) rootView.findViewById(R.id.typing_layout);
        final RelativeLayout seenLayout = (RelativeLayout)rootView.findViewById(R.id.seen_layout);
        showTyping = (CheckBox) rootView.findViewById(R.id.check_box_typing);
        showSeen = (CheckBox) rootView.findViewById(R.id.check_box_seen);
        showJoinNotification = (LinearLayout) rootView.findViewById(R.id.show_join_notification);
        View optionsJoin = rootView.findViewById(R.id.options_join);
        showJoinPush = (CheckBox) rootView.findViewById(R.id.check_box_join_notification);
        // The stored value is the inverse of the box's current state, and the box is flipped after
        // that. If the box is checked, "false" is written and the box ends up unchecked.
        // sendUserStatus runs after the new value is stored and before the box flips.
        onLineStatusLayout.setOnClickListener(v -> {
            getStorageService().setSettings("SHOW_ONLINE_STATUS", String.valueOf(!showOnLineStatus.isChecked()));
            Engine.getInstance().getMessagingService().sendUserStatus();
            showOnLineStatus.setChecked(!showOnLineStatus.isChecked());
            sendSyncRequest();
        });

        // A CheckBox has already toggled itself when this listener runs. Setting it back first
        // lets the row handler work from the state before the click, so each tap gives one net
        // flip and one write.
        showOnLineStatus.setOnClickListener(v -> {
            showOnLineStatus.setChecked(!showOnLineStatus.isChecked());
            onLineStatusLayout.callOnClick();
        });

        // Same store-then-flip pattern as the online status row, without a status message.
        typingLayout.setOnClickListener(v -> {
            getStorageService().setSettings("SHOW_TYPING", String.valueOf(!showTyping.isChecked()));
            showTyping.setChecked(!showTyping.isChecked());
            sendSyncRequest();
        });

        // Same undo-then-delegate step as the online status box.
        showTyping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTyping.setChecked(!showTyping.isChecked());
                typingLayout.callOnClick();
            }
        });

        // Same store-then-flip pattern for "seen".
        seenLayout.setOnClickListener(v -> {
            getStorageService().setSettings("SHOW_SEEN", String.valueOf(!showSeen.isChecked()));
            showSeen.setChecked(!showSeen.isChecked());
            sendSyncRequest();
        });

        showSeen.setOnClickListener(v -> {
            showSeen.setChecked(!showSeen.isChecked());
            seenLayout.callOnClick();
        });

        // The join options and their listeners are set up only when the flag is on. Otherwise both
        // views are hidden and showJoinPush is never reached from this screen.
        if (LordedexMeConstants.IS_NOTIFY_WHO_JOINS) {
            showJoinNotification.setVisibility(View.VISIBLE);
            optionsJoin.setVisibility(View.VISIBLE);
            showJoinPush.setChecked(getStorageService().getBooleanSetting(LordedexMeConstants.JOIN_PUSH, LordedexMeConstants.IS_NOTIFY_WHO_JOINS));
            // The stored and server-side value is computed from the box before it flips, so it is
            // the new state.
            showJoinNotification.setOnClickListener(v -> {
                showJoinPush(!showJoinPush.isChecked());
                showJoinPush.setChecked(!showJoinPush.isChecked());
                sendSyncRequest();
            });

            showJoinPush.setOnClickListener(v -> {
                showJoinPush.setChecked(!showJoinPush.isChecked());
                showJoinNotification.callOnClick();
            });
            // A settings sync is requested on every view creation while the join feature is on,
            // even if nothing was toggled.
            sendSyncRequest();
        } else {
            showJoinNotification.setVisibility(View.GONE);
            optionsJoin.setVisibility(View.GONE);
        }

        // This must run after every box field above is assigned. The sync listener is registered
        // only afterwards, so a callback never finds null boxes.
        initChackBoxesValues();
        SynchronizationManager.INSTANCE.setSettingsSyncListener(onSettingsSyncListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops sync callbacks from touching views that no longer exist.
        SynchronizationManager.INSTANCE.removeSettingsSyncListener();
        super.onDestroyView();
    }

    /**
     * The local setting is written first and then pushed to the server in the background. A failed
     * upload is only logged, and the local value stays as written.
     */
    private void showJoinPush(boolean show) {
        getStorageService().setSettings(LordedexMeConstants.JOIN_PUSH, String.valueOf(show));
        new PrivacySettingsFragment.MyAsynkTask(show).execute();
    }

    /**
     * Carries one flag to LordedexMeHTTPServices.setJoinSettings off the main thread; any
     * exception ends in a log line.
     */
    private class MyAsynkTask extends AsyncTask<Void, Void, Void> {
        private boolean show;

        MyAsynkTask(boolean show) {
            this.show = show;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                LordedexMeHTTPServices.getInstance().setJoinSettings(show);
            } catch (Exception e) {
                LordedexMeLog.e(TAG, "Error" + e.getMessage());
            }
            return null;
        }
    }

    /**
     * The dialog can't be dismissed with back (setCancelable(false)). Confirming deletes at once
     * if storage permission is held; otherwise it explains why the permission is needed and asks
     * for it.
     */
    private void showDeleteAccountDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(R.string.are_you_sure);
        alertDialogBuilder
                .setMessage(R.string.delete_account_alert_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (LordedexPermissionUtils.hasPermission(getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, false, null)) {
                            deleteAccount();
                        } else {
                            showStoragePermDialogForDeleteAccount();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.create().show();
    }

    /**
     * Shown before the system permission prompt. Declining only closes the dialog, and the account
     * is kept.
     */
    private void showStoragePermDialogForDeleteAccount() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        alertDialogBuilder.setTitle(R.string.permission_storage_title);
        alertDialogBuilder
                .setMessage(R.string.permission_storage_delete_account)
                .setPositiveButton(R.string.permission_continue_button, (dialog, id) -> {
                    // requestPermissions returns without waiting for the user's answer, so
                    // deleteAccount starts from onRequestPermissionsResult once it is granted.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE);
                })
                .setNegativeButton(R.string.permission_not_now_button, (dialog, id) -> dialog.cancel());

        alertDialogBuilder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked because exactly one permission is requested. An
        // empty result array, as from an interrupted request, deletes nothing.
        if (requestCode == LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            deleteAccount();
        }
    }

    /**
     * The server call runs on the application's link executor. A null or non-OK result shows an
     * error toast. Success moves to deleteAllData on the main thread, where its AsyncTask is
     * created and started.
     */
    private void deleteAccount() {
        LordedexMeApplication.getInstance().getExecutorLinks().submit(new Runnable() {
            @Override
            public void run() {

                final ServiceResult<String> serviceResult = LordedexMeHTTPServices.getInstance().deleteAccount(getUsername());
                if (serviceResult != null && serviceResult.isOk()) {
                    new Handler(Looper.getMainLooper()).post(() -> deleteAllData());
                } else if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCustomToast(getActivity(), R.string.not_connected_system_error);
                        }
                    });
                }
            }
        });
    }

    private void deleteAllData() {
        // The push id and database name are read before the background step clears the
        // configuration, which would otherwise lose the values they come from.
        final String pushRegistrationId = getConfigurationService().getString(LordedexMeConfigurationEntry.PROPERTY_REG_ID, "");
        final String dbName = LordedexMeEngineUtils.getCurrentRegisteredUserId("pinngleme") + ".db";
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog is not dismissed until onPostExecute.
                ProgressDialogUtils.showDialog(getActivity(), getContext().getResources().getString(R.string.delete_all), "",
                        true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The wipe steps share one try block, so an exception skips all later steps.
                // onPostExecute still runs and restarts the app anyway.
                try {
                    LordedexMeMainApplication.callFacebookLogout(getActivity());
                    LordedexMeHTTPServices.getInstance().unRegisterPushNotification(pushRegistrationId, false);
                    MainLordedexMeActivity.getArguments().clear();
                    getConfigurationService().clear();
                    ((Engine) Engine.getInstance()).clearAllNotif();
                    LordedexMeHTTPServices.getInstance().stop();
                    Engine.getInstance().stop();
                    DBConnector.deleteUserDatabase(getActivity(), dbName);
                    LordedexMeFileUtils.deleteDirectory(new File(LordedexMeStorageService.PINNGLEME_DIR));
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, "Error" + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The static flags and the engine's activity reference are reset so the fresh
                // MainLordedexMeActivity starts like a first login.
                MainLordedexMeActivity.firstLogin = true;
                MainLordedexMeActivity.actionHandled = false;
                Engine.getInstance().setMainActivity(null);
                ProgressDialogUtils.dismissCurrentDialog();
                Intent intent = new Intent(LordedexMeApplication.getContext(), MainLordedexMeActivity.class);
                // CLEAR_TASK together with NEW_TASK replaces the whole existing task with the new
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LordedexMeMainApplication.getContext().startActivity(intent);
                // Killing the current process ends it, so nothing runs after this line.
                Process.killProcess(Process.myPid());
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getMainExecutor());
    }

    /**
     * Every toggle and the join setup go through this single entry point to request a settings
     * sync.
     */
    private void sendSyncRequest() {
        SynchronizationManager.INSTANCE.sendSettingsSyncRequest();
    }

}
