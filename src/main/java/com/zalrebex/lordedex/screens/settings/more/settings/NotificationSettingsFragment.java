/*
 * Shows and edits the app's notification preferences: on/off switches for previews, quick chat,
 * join notices, two channel flags, and in-app sound and vibration for messages, groups and calls,
 * plus a sound-type picker for each of those three kinds. onCreateView inflates the layout and
 * loads each stored value into its widget before attaching handlers. Each row has two handlers: a
 * switch listener that writes the key, and a row click listener that flips the switch. The
 * isActive*RingType flags feed chooseSelectedItem, whose dialogs update the flag, stored key and
 * label together. A confirmed reset restores defaults, and on certain devices an autostart prompt
 * appears until the user opts out.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.AlertStringListAdapter;
import com.zalrebex.lordedex.items.MultiStringListItem;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeConfigurationService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.SoundVibrateHelperUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Settings screen built on BaseScreen. Most rows read their values through getStorageService() and
 * write them through SoundVibrateHelperUtils.setSettings. The channel flags, quick-chat fallback
 * and autostart flag use a configuration service instead.
 */
public class NotificationSettingsFragment extends BaseScreen {

    /**
     * Log tag used by the error logs in showJoinPush, the autostart settings button and
     * openPermissionHomePage.
     */
    private static final String TAG = NotificationSettingsFragment.class.getCanonicalName();

    private RelativeLayout showPreviewsLayout;
    private SwitchCompat showPreviewsCheckBox;
    private RelativeLayout showQuickChatLayout;
    private SwitchCompat showQuickChatCheckBox;

    private SwitchCompat messageInappSoundCheckBox;
    private RelativeLayout messageInappSoundLayout;

    private SwitchCompat messageInappVibrateCheckBox;
    private RelativeLayout messageInappVibrateLayout;

    private RelativeLayout messageSoundLayout;
    private TextView choosenMessageSoundText;

    private SwitchCompat groupInappSoundCheckBox;
    private RelativeLayout groupInappSoundLayout;

    private SwitchCompat groupInappVibrateCheckBox;
    private RelativeLayout groupInappVibrateLayout;

    private RelativeLayout groupSoundLayout;
    private TextView choosenGroupSoundText;

    private SwitchCompat callInappSoundCheckBox;
    private RelativeLayout callInappSoundLayout;

    private SwitchCompat callInappVibrateCheckBox;
    private RelativeLayout callInappVibrateLayout;

    private RelativeLayout callSoundLayout;
    private TextView choosenCallSoundText;

    private RelativeLayout joinNotifyLayout;
    private SwitchCompat joinNotifyCheckBox;

    private RelativeLayout resetLayout;

    /**
     * Current sound type per kind. True shows phone_default_text as the label, and false shows
     * titel_pinngleme. These flags are set on create by the check*RingType methods, then by the
     * picker dialogs and by reset, and are passed to chooseSelectedItem to mark the selected item.
     */
    private boolean isActiveMessageRingType;
    private boolean isActiveGroupRingType;
    /**
     * Starts true, but checkCallRingType overwrites it in onCreateView before any dialog can read
     * it.
     */
    private boolean isActiveCallRingType = true;

    /**
     * Mirrors the autostart dialog's don't-show-again checkbox and is read by
     * saveDontAskForAutostart whenever one of that dialog's three buttons is pressed.
     */
    private boolean dontAskChecked = false;

    /**
     * Copied from the constant once per instance. When false, the join row stays hidden, its
     * listeners are never attached and reset skips the join push.
     */
    private boolean isNotifyJoins = LordedexMeConstants.IS_NOTIFY_WHO_JOINS;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_settings_layout, container, false);

        // The two channel switches use LordedexMeConfigurationService with a default of false, not
        // the storage service used by the rows below. Keep reads and writes on the same store for
        // each key.
        ViewGroup vgChannelDisableSound = (ViewGroup) view.findViewById(R.id.channel_disable_sound);
        final SwitchCompat cChannelDisableSound = (SwitchCompat) vgChannelDisableSound.findViewById(R.id.check_box_channel_disable_sound);
        // The stored value is applied before the listener is attached, so filling in the screen
        // does not write it straight back.
        cChannelDisableSound.setChecked(LordedexMeConfigurationService.getInstance().getBoolean("CHANNEL_SOUND_PERMISSION", false));
        cChannelDisableSound.setOnCheckedChangeListener((buttonView, isChecked) ->
                LordedexMeConfigurationService.getInstance().putBoolean("CHANNEL_SOUND_PERMISSION", isChecked, true)
        );
        // A tap anywhere on the row toggles the switch, and the switch listener above does the
        // saving.
        vgChannelDisableSound.setOnClickListener(v -> cChannelDisableSound.setChecked(!cChannelDisableSound.isChecked()));

        ViewGroup vgChannelDisableNotification = (ViewGroup) view.findViewById(R.id.channel_disable_notification);
        final SwitchCompat cChannelDisableNotification = (SwitchCompat) vgChannelDisableNotification.findViewById(R.id.check_box_channel_disable_notification);
        cChannelDisableNotification.setChecked(LordedexMeConfigurationService.getInstance().getBoolean("CHANNEL_NOTIFICATION_PERMISSION", false));
        cChannelDisableNotification.setOnCheckedChangeListener((buttonView, isChecked) ->
                LordedexMeConfigurationService.getInstance().putBoolean("CHANNEL_NOTIFICATION_PERMISSION", isChecked, true)
        );
        vgChannelDisableNotification.setOnClickListener(v -> cChannelDisableNotification.setChecked(!cChannelDisableNotification.isChecked()));

        showPreviewsLayout = (RelativeLayout) view.findViewById(R.id.show_preview_layout);
        showPreviewsLayout.setOnClickListener(showPreviewClickListener);
        showPreviewsCheckBox = (SwitchCompat) view.findViewById(R.id.check_box_show_preview_status);
        // Defaults to on when the key has never been written, matching the value
        // resetFunctionality restores.
        showPreviewsCheckBox.setChecked(getStorageService().getBooleanSetting("com.zalrebex.lordedex.SHOW_PREVIEW", true));
        // Attached after the initial setChecked, so only later toggles (user taps, row clicks,
        // reset) reach it.
        showPreviewsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.SHOW_PREVIEW", String.valueOf(isChecked));
                // Turning previews off also turns quick chat off, both in its switch and in the
                // store; turning previews on leaves quick chat as it is. showQuickChatCheckBox is
                // assigned further down this method, before any toggle can reach this listener.
                if(!isChecked) {
                    showQuickChatCheckBox.setChecked(isChecked);
                    SoundVibrateHelperUtils.setSettings(LordedexMeConstants.QUICK_CHAT_ENABLE, String.valueOf(isChecked));
                }
            }
        });

        messageInappSoundLayout = (RelativeLayout) view.findViewById(R.id.message_inapp_sound_layout);
        messageInappSoundLayout.setOnClickListener(messageInAppSoundClickListener);
        messageInappSoundCheckBox = (SwitchCompat) view.findViewById(R.id.check_box_message_inapp_sound_status);
        // In-app sound switches default to on and vibrate switches to off; resetFunctionality
        // restores the same pairs.
        messageInappSoundCheckBox.setChecked(getStorageService().getBooleanSetting("com.zalrebex.lordedex.MESSAGE_SOUND", true));
        messageInappSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.MESSAGE_SOUND", String.valueOf(isChecked));
            }
        });

        messageInappVibrateLayout = (RelativeLayout) view.findViewById(R.id.message_inapp_vibrate_layout);
        messageInappVibrateLayout.setOnClickListener(messageInAppVibrateClickListener);
        messageInappVibrateCheckBox = (SwitchCompat) view.findViewById(R.id.check_box_message_inapp_vibrate_status);
        messageInappVibrateCheckBox.setChecked(getStorageService().getBooleanSetting("com.zalrebex.lordedex.MESSAGE_VIBRATE", false));
        messageInappVibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.MESSAGE_VIBRATE", String.valueOf(isChecked));
            }
        });

        messageSoundLayout = (RelativeLayout) view.findViewById(R.id.message_sound_layout);
        // With sound types disabled the row is hidden, but its click listener and label are still
        // set up, so checkMessageRingType still has a TextView to write.
        if (!LordedexMeConstants.IS_SOUND_TYPE_ENABLED) {
            messageSoundLayout.setVisibility(View.GONE);
        }
        messageSoundLayout.setOnClickListener(messageSoundClickListener);
        choosenMessageSoundText = (TextView) view.findViewById(R.id.choosen_message_sound_text);

        groupInappSoundLayout = (RelativeLayout) view.findViewById(R.id.group_inapp_sound_layout);
        groupInappSoundLayout.setOnClickListener(groupInAppSoundClickListener);
        groupInappSoundCheckBox = (SwitchCompat) view.findViewById(R.id.check_box_group_inapp_sound_status);
        groupInappSoundCheckBox.setChecked(getStorageService().getBooleanSetting("com.zalrebex.lordedex.GROUP_SOUND", true));
        groupInappSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.GROUP_SOUND", String.valueOf(isChecked));
            }
        });

        groupInappVibrateLayout = (RelativeLayout) view.findViewById(R.id.group_inapp_vibrate_layout);
        groupInappVibrateLayout.setOnClickListener(groupInAppVibrateClickListener);
        groupInappVibrateCheckBox = (SwitchCompat) view.findViewById(R.id.check_box_group_inapp_vibrate_status);
        groupInappVibrateCheckBox.setChecked(getStorageService().getBooleanSetting("com.zalrebex.lordedex.GROUP_VIBRATE", false));
        groupInappVibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.GROUP_VIBRATE", String.valueOf(isChecked));
            }
        });

        groupSoundLayout = (RelativeLayout) view.findViewById(R.id.group_sound_layout);
        // Same hiding rule as the message sound row.
        if (!LordedexMeConstants.IS_SOUND_TYPE_ENABLED) {
            groupSoundLayout.setVisibility(View.GONE);
        }
        groupSoundLayout.setOnClickListener(groupSoundClickListener);
        choosenGroupSoundText = (TextView) view.findViewById(R.id.choosen_groupsound_text);

        callInappSoundLayout = (RelativeLayout) view.findViewById(R.id.call_inapp_sound_layout);
        callInappSoundLayout.setOnClickListener(callInAppSoundClickListener);
        callInappSoundCheckBox = (SwitchCompat) view.findViewById(R.id.check_box_call_inapp_sound_status);
        callInappSoundCheckBox.setChecked(getStorageService().getBooleanSetting("com.zalrebex.lordedex.CALL_SOUND", true));
        callInappSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.CALL_SOUND", String.valueOf(isChecked));
            }
        });

        callInappVibrateLayout = (RelativeLayout) view.findViewById(R.id.call_inapp_vibrate_layout);
        callInappVibrateLayout.setOnClickListener(callInAppVibrateClickListener);
        callInappVibrateCheckBox = (SwitchCompat) view.findViewById(R.id.check_box_call_inapp_vibrate_status);
        callInappVibrateCheckBox.setChecked(getStorageService().getBooleanSetting("com.zalrebex.lordedex.CALL_VIBRATE", false));
        callInappVibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.CALL_VIBRATE", String.valueOf(isChecked));
            }
        });

        callSoundLayout = (RelativeLayout) view.findViewById(R.id.call_sound_layout);
        // Same hiding rule as the message sound row.
        if (!LordedexMeConstants.IS_SOUND_TYPE_ENABLED) {
            callSoundLayout.setVisibility(View.GONE);
        }
        callSoundLayout.setOnClickListener(callSoundClickListener);
        choosenCallSoundText = (TextView) view.findViewById(R.id.choosen_callsound_text);

        showQuickChatLayout = (RelativeLayout) view.findViewById(R.id.show_quick_chat_dialog);
        showQuickChatCheckBox = (SwitchCompat) view.findViewById(R.id.check_box_quick_dialog);
        // Two-level fallback: the stored value wins, otherwise the configuration value, otherwise
        // false. For example, nothing stored and the configuration key set to true shows the
        // switch on until the first toggle writes a stored value.
        showQuickChatCheckBox.setChecked(getStorageService().getBooleanSetting(LordedexMeConstants.QUICK_CHAT_ENABLE,
            getConfigurationService().getBoolean(LordedexMeConstants.QUICK_CHAT_ENABLE, false)));
        showQuickChatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SoundVibrateHelperUtils.setSettings(LordedexMeConstants.QUICK_CHAT_ENABLE, String.valueOf(isChecked));
            }
        });

        joinNotifyLayout = (RelativeLayout) view.findViewById(R.id.show_join_notification);
        joinNotifyCheckBox = (SwitchCompat) view.findViewById(R.id.check_box_join_notification);
        UIUtils.setUITextDirection((TextView) view.findViewById(R.id.juin_notification_textview));
        // The join row exists only when the constant allows it; otherwise it is hidden and gets no
        // listeners.
        if(isNotifyJoins) {
            joinNotifyLayout.setVisibility(View.VISIBLE);
            // The fallback is isNotifyJoins, which is true inside this branch, so an unset key
            // shows the switch on.
            joinNotifyCheckBox.setChecked(getStorageService().getBooleanSetting(LordedexMeConstants.JOIN_PUSH, isNotifyJoins));
            joinNotifyLayout.setOnClickListener(joinNotificationClickListener);
            joinNotifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Every join toggle goes through showJoinPush, which stores the value and also
                    // sends it to the server.
                    showJoinPush(isChecked);
                }
            });
        } else {
            joinNotifyLayout.setVisibility(View.GONE);
        }

        resetLayout = (RelativeLayout) view.findViewById(R.id.reset_notification_layout);
        resetLayout.setOnClickListener(resetClickListener);

        // These calls must come after the three label TextViews are looked up above, because each
        // one writes its label.
        checkCallRingType();
        checkMessageRingType();
        checkGroupRingType();
        // The prompt needs both a matching device vendor and the ask-again flag still true. Once
        // saveDontAskForAutostart stores false, it no longer appears.
        if ((LordedexMeApplication.isXiaomi() || LordedexMeApplication.isHuawei()) && askForAutostart()) {
                showAutostartOption();
        }

        return view;
    }

    /**
     * Loads MESSAGE_SOUND_TYPE (default true) into the flag and sets the label: true shows
     * phone_default_text, false shows titel_pinngleme. It reads through LordedexMeEngine's storage
     * service rather than getStorageService().
     */
    private void checkMessageRingType() {
        isActiveMessageRingType = LordedexMeEngine.getInstance().getStorageService().getBooleanSetting("com.zalrebex.lordedex.MESSAGE_SOUND_TYPE", true);
        if(isActiveMessageRingType) {
            choosenMessageSoundText.setText(getString(R.string.phone_default_text));
        } else {
            choosenMessageSoundText.setText(getString(R.string.titel_pinngleme));
        }
    }

    /**
     * Same mapping as checkMessageRingType, for GROUP_SOUND_TYPE and the group label.
     */
    private void checkGroupRingType() {
        isActiveGroupRingType = LordedexMeEngine.getInstance().getStorageService().getBooleanSetting("com.zalrebex.lordedex.GROUP_SOUND_TYPE", true);
        if(isActiveGroupRingType) {
            choosenGroupSoundText.setText(getString(R.string.phone_default_text));
        } else {
            choosenGroupSoundText.setText(getString(R.string.titel_pinngleme));
        }
    }

    /**
     * Same mapping as checkMessageRingType, for CALL_SOUND_TYPE and the call label.
     */
    private void checkCallRingType() {
        isActiveCallRingType = LordedexMeEngine.getInstance().getStorageService().getBooleanSetting("com.zalrebex.lordedex.CALL_SOUND_TYPE", true);
        if(isActiveCallRingType) {
            choosenCallSoundText.setText(getString(R.string.phone_default_text));
        } else {
            choosenCallSoundText.setText(getString(R.string.titel_pinngleme));
        }
    }

    /**
     * Stores JOIN_PUSH locally first. It then sends the value to the server on the application's
     * link executor, so the HTTP call runs off the UI thread.
     */
    private void showJoinPush(final boolean isJoined) {
        SoundVibrateHelperUtils.setSettings(LordedexMeConstants.JOIN_PUSH, String.valueOf(isJoined));
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... url) {
                // Any failure of the request is only logged. The local JOIN_PUSH keeps the new
                // value, and nothing retries the request.
                try {
                    LordedexMeHTTPServices.getInstance().setJoinSettings(isJoined);
                } catch (Exception e) {
                    LordedexMeLog.e(TAG,"Error" + e.getMessage());
                }
                return null;
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks());
    }

    /**
     * Restores defaults. Previews, in-app sounds and phone-default sound types are turned on,
     * vibrations and quick chat off, and join notices on when that row exists. Each switch is set
     * and its key written explicitly. The two channel switches are left as they are.
     */
    private void resetFunctionality() {
        // Setting previews on does not touch quick chat through the listener; quick chat is reset
        // separately further down.
        showPreviewsCheckBox.setChecked(true);
        SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.SHOW_PREVIEW", String.valueOf(true));

        messageInappSoundCheckBox.setChecked(true);
        SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.MESSAGE_SOUND", String.valueOf(true));

        messageInappVibrateCheckBox.setChecked(false);
        SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.MESSAGE_VIBRATE", String.valueOf(false));

        // Sound-type keys are written only when sound types are enabled, but the flag and label
        // below are reset in every case.
        if(LordedexMeConstants.IS_SOUND_TYPE_ENABLED) {
            SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.MESSAGE_SOUND_TYPE", String.valueOf(true));
        }

        isActiveMessageRingType = true;
        choosenMessageSoundText.setText(R.string.phone_default_text);

        groupInappSoundCheckBox.setChecked(true);
        SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.GROUP_SOUND", String.valueOf(true));

        groupInappVibrateCheckBox.setChecked(false);
        SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.GROUP_VIBRATE", String.valueOf(false));

        if(LordedexMeConstants.IS_SOUND_TYPE_ENABLED) {
            SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.GROUP_SOUND_TYPE", String.valueOf(true));
        }

        isActiveGroupRingType = true;
        choosenGroupSoundText.setText(R.string.phone_default_text);

        callInappSoundCheckBox.setChecked(true);
        SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.CALL_SOUND", String.valueOf(true));

        callInappVibrateCheckBox.setChecked(false);
        SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.CALL_VIBRATE", String.valueOf(false));

        if(LordedexMeConstants.IS_SOUND_TYPE_ENABLED) {
            SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.CALL_SOUND_TYPE", String.valueOf(true));
        }

        isActiveCallRingType = true;
        choosenCallSoundText.setText(R.string.phone_default_text);

        // Done after previews so the final quick chat state is off regardless of the preview
        // listener.
        showQuickChatCheckBox.setChecked(false);
        SoundVibrateHelperUtils.setSettings(LordedexMeConstants.QUICK_CHAT_ENABLE, String.valueOf(false));

        // Runs after all local writes, so the messaging service sends the status once the stored
        // values are updated.
        Engine.getInstance().getMessagingService().sendUserStatus();

        // Sets the switch and calls showJoinPush, which writes JOIN_PUSH and sends true to the
        // server in the background.
        if(isNotifyJoins) {
            joinNotifyCheckBox.setChecked(true);
            showJoinPush(true);
        }
    }

    /**
     * A row tap flips the switch and writes the new value. setChecked also fires the switch's own
     * listener, which writes the same key. That listener also applies the quick-chat rule when
     * previews turn off.
     */
    View.OnClickListener showPreviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(showPreviewsCheckBox.isChecked()) {
                showPreviewsCheckBox.setChecked(false);
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.SHOW_PREVIEW", String.valueOf(false));
            } else {
                showPreviewsCheckBox.setChecked(true);
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.SHOW_PREVIEW", String.valueOf(true));
            }
        }
    };

    /**
     * Same flip-and-write pattern as the preview row, for MESSAGE_SOUND.
     */
    View.OnClickListener messageInAppSoundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(messageInappSoundCheckBox.isChecked()) {
                messageInappSoundCheckBox.setChecked(false);
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.MESSAGE_SOUND", String.valueOf(false));
            } else {
                messageInappSoundCheckBox.setChecked(true);
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.MESSAGE_SOUND", String.valueOf(true));
            }
        }
    };

    /**
     * Same flip-and-write pattern, for MESSAGE_VIBRATE.
     */
    View.OnClickListener messageInAppVibrateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(messageInappVibrateCheckBox.isChecked()) {
                messageInappVibrateCheckBox.setChecked(false);
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.MESSAGE_VIBRATE", String.valueOf(false));
            } else {
                messageInappVibrateCheckBox.setChecked(true);
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.MESSAGE_VIBRATE", String.valueOf(true));
            }
        }
    };

    /**
     * Opens the message sound picker. The current flag is passed in so the matching item shows as
     * selected.
     */
    View.OnClickListener messageSoundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chooseSelectedItem(isActiveMessageRingType, R.string.message_sound_text, "com.zalrebex.lordedex.MESSAGE_SOUND_TYPE");
        }
    };

    /**
     * Same flip-and-write pattern, for GROUP_SOUND.
     */
    View.OnClickListener groupInAppSoundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(groupInappSoundCheckBox.isChecked()) {
                groupInappSoundCheckBox.setChecked(false);
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.GROUP_SOUND", String.valueOf(false));
            } else {
                groupInappSoundCheckBox.setChecked(true);
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.GROUP_SOUND", String.valueOf(true));
            }
        }
    };

    /**
     * Same flip-and-write pattern, for GROUP_VIBRATE.
     */
    View.OnClickListener groupInAppVibrateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(groupInappVibrateCheckBox.isChecked()) {
                groupInappVibrateCheckBox.setChecked(false);
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.GROUP_VIBRATE", String.valueOf(false));
            } else {
                groupInappVibrateCheckBox.setChecked(true);
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.GROUP_VIBRATE", String.valueOf(true));
            }
        }
    };

    /**
     * Opens the group sound picker with the current group flag.
     */
    View.OnClickListener groupSoundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chooseSelectedItem(isActiveGroupRingType, R.string.group_sound_text, "com.zalrebex.lordedex.GROUP_SOUND_TYPE");
        }
    };

    /**
     * Same flip-and-write pattern, for CALL_SOUND.
     */
    View.OnClickListener callInAppSoundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(callInappSoundCheckBox.isChecked()) {
                callInappSoundCheckBox.setChecked(false);
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.CALL_SOUND", String.valueOf(false));
            } else {
                callInappSoundCheckBox.setChecked(true);
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.CALL_SOUND", String.valueOf(true));
            }
        }
    };

    /**
     * Same flip-and-write pattern, for CALL_VIBRATE.
     */
    View.OnClickListener callInAppVibrateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(callInappVibrateCheckBox.isChecked()) {
                callInappVibrateCheckBox.setChecked(false);
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.CALL_VIBRATE", String.valueOf(false));
            } else {
                callInappVibrateCheckBox.setChecked(true);
                SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.CALL_VIBRATE", String.valueOf(true));
            }
        }
    };

    /**
     * Opens the call sound picker with the current call flag.
     */
    View.OnClickListener callSoundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chooseSelectedItem(isActiveCallRingType, R.string.call_sound_text, "com.zalrebex.lordedex.CALL_SOUND_TYPE");
        }
    };

    /**
     * Flips the join switch and calls showJoinPush with the new value. setChecked also fires the
     * switch listener, which calls showJoinPush as well.
     */
    View.OnClickListener joinNotificationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(joinNotifyCheckBox.isChecked()) {
                joinNotifyCheckBox.setChecked(false);
                showJoinPush(false);
            } else {
                joinNotifyCheckBox.setChecked(true);
                showJoinPush(true);
            }
        }
    };

    /**
     * Reset needs confirmation: defaults are applied only from the positive button of this dialog.
     */
    View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialogUtils.showAlertWithMessage(getContext(), R.string.titel_pinngleme, R.string.confirm_reset_settings_text,
                    R.string.reset_button_text, R.string.cancel, positiveClickListener, negativeClickListener, true);
        }
    };

    /**
     * The confirmed reset runs resetFunctionality with the dialog's arguments unused.
     */
    DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            resetFunctionality();
        }
    };
    /**
     * Cancel leaves every setting as it is.
     */
    DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    /**
     * Builds the two-item list and dispatches on the key to the matching dialog; an unrecognised
     * key shows nothing. Item 0 always carries pinngleme_sound_text and item 1
     * phone_default_sound_text, whatever the local variable names suggest. For example, with
     * isActiveCallRingType true, item 1 is marked selected, and picking item 0 in showAlertCall
     * stores false and shows titel_pinngleme.
     */
    private void chooseSelectedItem(boolean enabled, int resId, String type) {
        String systemDefaultSound = getString(R.string.pinngleme_sound_text);
        String pinnggle = getString(R.string.phone_default_sound_text);

        ArrayList<MultiStringListItem> list = new ArrayList<>();
        // enabled true marks item 1 as selected and false marks item 0, which is the same
        // index-to-value mapping the dialogs use when an item is picked.
        if(enabled) {
            list.add(new MultiStringListItem(systemDefaultSound, false));
            list.add(new MultiStringListItem(pinnggle, true));
        } else {
            list.add(new MultiStringListItem(systemDefaultSound, true));
            list.add(new MultiStringListItem(pinnggle, false));
        }

        switch (type) {
            case "com.zalrebex.lordedex.CALL_SOUND_TYPE" :
                showAlertCall(list, resId);
                break;
            case "com.zalrebex.lordedex.MESSAGE_SOUND_TYPE" :
                showAlertMessage(list, resId);
                break;
            case "com.zalrebex.lordedex.GROUP_SOUND_TYPE" :
                showAlertGroup(list, resId);
                break;
        }
    }

    /**
     * Shows the call sound picker. A pick updates the stored CALL_SOUND_TYPE, isActiveCallRingType
     * and the label together. Closing it with back or an outside touch changes nothing.
     */
    private void showAlertCall(List<MultiStringListItem> list, int titleResId) {
        AlertStringListAdapter adapter = new AlertStringListAdapter(list, getActivity());
        AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(getActivity());
        alertDialog.setTitle(titleResId);
        alertDialog.setCancelable(true);
        alertDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Index 0 means false and any other index means true. This must stay in step with
                // the item order built in chooseSelectedItem.
                if (id == 0) {
                    SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.CALL_SOUND_TYPE", String.valueOf(false));
                    isActiveCallRingType = false;
                    choosenCallSoundText.setText(getString(R.string.titel_pinngleme));
                } else {
                    SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.CALL_SOUND_TYPE", String.valueOf(true));
                    isActiveCallRingType = true;
                    choosenCallSoundText.setText(getString(R.string.phone_default_text));
                }
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Same picker as showAlertCall, for MESSAGE_SOUND_TYPE, isActiveMessageRingType and the
     * message label.
     */
    private void showAlertMessage(List<MultiStringListItem> list, int titleResId) {
        AlertStringListAdapter adapter = new AlertStringListAdapter(list, getActivity());
        AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(getActivity());
        alertDialog.setTitle(titleResId);
        alertDialog.setCancelable(true);
        alertDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Same index mapping as the call picker: 0 stores false, anything else true.
                if (id == 0) {
                    SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.MESSAGE_SOUND_TYPE", String.valueOf(false));
                    isActiveMessageRingType = false;
                    choosenMessageSoundText.setText(getString(R.string.titel_pinngleme));
                } else {
                    SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.MESSAGE_SOUND_TYPE", String.valueOf(true));
                    isActiveMessageRingType = true;
                    choosenMessageSoundText.setText(getString(R.string.phone_default_text));
                }
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Same picker as showAlertCall, for GROUP_SOUND_TYPE, isActiveGroupRingType and the group
     * label.
     */
    private void showAlertGroup(List<MultiStringListItem> list, int titleResId) {
        AlertStringListAdapter adapter = new AlertStringListAdapter(list, getActivity());
        AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(getActivity());
        alertDialog.setTitle(titleResId);
        alertDialog.setCancelable(true);
        alertDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Same index mapping as the call picker: 0 stores false, anything else true.
                if (id == 0) {
                    SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.GROUP_SOUND_TYPE", String.valueOf(false));
                    isActiveGroupRingType = false;
                    choosenGroupSoundText.setText(getString(R.string.titel_pinngleme));
                } else {
                    SoundVibrateHelperUtils.setSettings("com.zalrebex.lordedex.GROUP_SOUND_TYPE", String.valueOf(true));
                    isActiveGroupRingType = true;
                    choosenGroupSoundText.setText(getString(R.string.phone_default_text));
                }
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shows a custom view with three buttons and a don't-show-again checkbox. Each button saves
     * the opt-out first and then closes the dialog, so the checkbox state at the moment of the
     * press decides whether the prompt returns.
     */
    private void showAutostartOption() {

        // Called from onCreateView; without an attached activity there is nothing to inflate or
        // show, so it returns quietly.
        if (getActivity() == null) {
            return;
        }

        View autostart = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_view, null);

        Button ok = (Button) autostart.findViewById(R.id.ok);
        Button learnMore = (Button) autostart.findViewById(R.id.learn_more);
        Button settings = (Button) autostart.findViewById(R.id.settings);
        CheckBox dontShowAgain = (CheckBox) autostart.findViewById(R.id.dont_show_again);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDontAskForAutostart();
                AlertDialogUtils.dismissCurrentDialog();
            }
        });

        learnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDontAskForAutostart();
                AlertDialogUtils.dismissCurrentDialog();
                // The dialog is closed and the opt-out saved before leaving for the web page.
                openPermissionHomePage();
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDontAskForAutostart();
                AlertDialogUtils.dismissCurrentDialog();

                // Opens the vendor's own autostart screen by explicit component name. If that
                // activity is missing or cannot start, the exception is caught and only logged.
                try {
                    if (LordedexMeApplication.isXiaomi()) {
                        Intent intent = new Intent();
                        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
                        getActivity().startActivity(intent);
                    } else if (LordedexMeApplication.isHuawei()) {
                        Intent intent = new Intent();
                        intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
                        getActivity().startActivity(intent);
                    }
                } catch (Exception ex) {
                    LordedexMeLog.e(TAG, "Couldnt open autostart permission Activity" + ex.toString());
                }
            }
        });

        // Only records the choice; nothing is stored until one of the buttons is pressed.
        dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dontAskChecked = isChecked;
            }
        });

        // Inserted into autostart_perm_message by String.format. It stays empty only if neither
        // vendor check holds, which onCreateView already rules out before calling this method.
        String name = "";

        if (LordedexMeApplication.isXiaomi()) {
            name = "Xiaomi";
        } else if (LordedexMeApplication.isHuawei()) {
            name = "Huawei";
        }

        String message = String.format(getResources().getString(R.string.autostart_perm_message), name);
        AlertDialogUtils.showAlertWithMessageView(getActivity(), R.string.autostart_perm_title, message, autostart, true);
    }

    /**
     * Opens a help page in the browser, choosing its language from the app setting, else the
     * device locale, else en. For example, a setting of default on a device whose locale language
     * is de gives de if the language_cod array lists it, and en otherwise.
     */
    private void openPermissionHomePage() {
        String lang = "en";
        String mLangCode = Engine.getInstance().getConfigurationService().getString(LordedexMeConstants.LANGUAGE_CODE, "default");

        // The literal default means no app language was chosen, so the device locale's language
        // code is used instead.
        if (mLangCode.equals("default")) {
            mLangCode = Locale.getDefault().getLanguage();
        }

        // If the array lookup throws, the error is logged and lang stays en.
        try {
            String[] language_length = getResources().getStringArray(R.array.language_cod);
            List<String> language_list = new ArrayList<String>(Arrays.asList(language_length));
            if (language_list.contains(mLangCode)) {
                lang = mLangCode;
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }

        // The result is application_link followed by /android-push-notifications/ and the chosen
        // code.
        String permissionUrl = getString(R.string.application_link) + "/android-push-notifications/" + lang;
        Uri uri = Uri.parse(permissionUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Writes only when the checkbox is ticked, and then stores false. An unticked box leaves
     * AUTOSTART_ASK_AGAIN unchanged, so the prompt shows again the next time the view is created.
     */
    private void saveDontAskForAutostart() {
        if (dontAskChecked) {
            getConfigurationService().putBoolean("com.zalrebex.lordedex.AUTOSTART_ASK_AGAIN", !dontAskChecked, true);
        }
    }

    /**
     * True when the key was never written or was left true; only saveDontAskForAutostart turns it
     * false in this class.
     */
    private boolean askForAutostart() {
        return getConfigurationService().getBoolean("com.zalrebex.lordedex.AUTOSTART_ASK_AGAIN", true);
    }
}
