/*
 * Builds Android Notification objects for chat messages, channel posts, missed calls, contact
 * joins, contact sharing and calls. getNotification is the entry point: it switches on a numeric
 * type id and hands an untyped params object to a per-type builder, which casts it to the model
 * class that type expects. Each builder reads settings, storage and call state from the app's
 * singletons, wires PendingIntents into activities or broadcasts, and returns a built notification
 * or null. Sound choice goes through the chooseNotificationType overloads, and message text goes
 * through getFormatMessageString, getMessageByType and getFormatText.
 */
package com.zalrebex.lordedex.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.NavigationManagerActivity;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.notification.image.LordedexNotificationImageManager;
import com.zalrebex.lordedex.screens.CallActivity;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.utils.ChatUtils;
import com.zalrebex.lordedex.utils.Regular.SuperRegularLinkSmile.RegularWithLink;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.enums.FileExtensionType;
import com.zalrebex.pinngleme.core.events.LordedexMeInviteEventTypes;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.recent.MissedCallNotification;
import com.zalrebex.pinngleme.core.model.sms.ChannelMsgNotification;
import com.zalrebex.pinngleme.core.model.sms.MsgNotification;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeConfigurationService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeContactService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.zalrebex.pinngleme.core.utils.SoundVibrateHelperUtils;

import java.io.File;
import java.util.List;

/**
 * Holds only the context and an avatar helper, so it has no per-notification state and each call
 * builds a fresh notification from its arguments and the app singletons.
 */
public class LordedexNotificationManager {
    /**
     * The nine ids are consecutive integers. They are the keys getNotification switches on, and
     * several builders also pass them as PendingIntent request codes, so each type gets its own
     * PendingIntent slot.
     */
    public static final int NOTIF_AVCALL_ID = 19833892;
    public static final int NOTIF_SMS_ID = 19833893;
    public static final int NOTIF_APP_ID = 19833894;
    public static final int NOTIF_CONTSHARE_ID = 19833895;
    /**
     * NOTIF_CHAT_ID has no case in getNotification, so passing it there falls to the default
     * branch and yields null.
     */
    public static final int NOTIF_CHAT_ID = 19833896;
    public static final int NOTIF_CONTACTJOIN_ID = 19833897;
    public static final int NOTIF_IN_CALL = 19833898;
    public static final int MISSED_CALL_ID = 19833899;
    public static final int NOTIF_CHANNEL_MSG_ID = 19833900;
    private static final String TAG = LordedexNotificationManager.class.getCanonicalName();

    /**
     * Supplies the large avatar icon for chat notifications in getNotificationSmsId.
     */
    private LordedexNotificationImageManager imageManager;

    private Context context;

    /**
     * The context is kept for the object's whole life and is used for string resources, colors,
     * PendingIntents and the image manager.
     */
    public LordedexNotificationManager(Context context) {
        super();
        this.context = context;
        this.imageManager = new LordedexNotificationImageManager(context);
    }

    /**
     * The params object must be the model class the chosen builder casts it to, such as
     * MsgNotification for NOTIF_SMS_ID or MissedCallNotification for MISSED_CALL_ID, or a
     * ClassCastException follows. messageRPCID is used only on the SMS path.
     */
    public Notification getNotification(int notifyType, int drawable, String tickerText, Object params, String messageRPCID) {
        switch (notifyType) {
            // NOTIF_AVCALL_ID passes false for isAvCall, which adds Accept and Decline buttons.
            // NOTIF_IN_CALL passes true, which leaves them out.
            case NOTIF_AVCALL_ID:
                return this.getNotificationInCall(notifyType, drawable, tickerText, params, false);
            case NOTIF_SMS_ID:
                return this.getNotificationSmsId(notifyType, drawable, tickerText, params, messageRPCID);
            case NOTIF_APP_ID:
                return this.getNotificationAppId(notifyType, drawable, tickerText, params);
            case NOTIF_CONTSHARE_ID:
                return this.getNotificationContshareId(notifyType, drawable, tickerText, params);
            case NOTIF_CONTACTJOIN_ID:
                return this.getNotificationContactJoinId(notifyType, drawable, tickerText, params);
            case NOTIF_IN_CALL:
                return this.getNotificationInCall(notifyType, drawable, tickerText, params, true);
            case MISSED_CALL_ID:
                return this.getNotificationMissedCallId(notifyType, drawable, tickerText, params);
            case NOTIF_CHANNEL_MSG_ID:
                return this.getNotificationChannelMsgId(notifyType, drawable, tickerText, params);
            // Any id with no case, including NOTIF_CHAT_ID, gets null, so callers must check for
            // null before posting.
            default:
                return null;
        }
    }

    private Notification getNotificationAppId(int notifyType, int drawable, String tickerText, Object params) {
        return null;
    }

    private Notification getNotificationContshareId(int notifyType, int drawable, String tickerText, Object params) {
        // Uses the app's shared channel id. On Android O and later the channel has to exist before
        // posting, and it is not created here.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, LordedexMeConstants.PINNGLEME_CHANNEL_ID);
        Intent intent = new Intent(context, MainLordedexMeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Action 3 tells MainLordedexMeActivity what to do when it is opened. The request code is
        // the type id, so a later contact-share notification replaces this PendingIntent's extras
        // because of FLAG_UPDATE_CURRENT.
        intent.putExtra("action", 3);
        PendingIntent pIntent = PendingIntent.getActivity(context,
                notifyType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The notification is ongoing and also auto-cancel, so the user cannot swipe it away, but
        // tapping it does dismiss it. PRIORITY_MIN keeps it low in the shade on versions older
        // than O.
        builder.setContentIntent(pIntent)
                .setSmallIcon(drawable)
                .setColor(context.getResources().getColor(R.color.app_main_color))
                .setAutoCancel(true)
                .setContentTitle("Lordedex")
                .setTicker(tickerText)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MIN);
        Notification notification = builder.build();
        // Sound is ORed into the defaults after build, so it is added to whatever defaults the
        // builder set rather than replacing them.
        notification.defaults |= Notification.DEFAULT_SOUND;
        return notification;
    }


    /**
     * params must be a ChannelMsgNotification. Returns null when the post was sent by the current
     * user. Otherwise it builds a post notification whose sound, vibration and priority follow
     * per-user settings that are split by group and non-group.
     */
    private Notification getNotificationChannelMsgId(int notifyType, int drawable, String tickerText, Object params) {
        ChannelMsgNotification channelMsgNotification = (ChannelMsgNotification) params;
        Intent intent = new Intent(context, NavigationManagerActivity.class);
        Intent callIntent = new Intent(context, CallActivity.class);

        String pid = channelMsgNotification.getPid();
        // The request code comes from the channel pid, so each channel has its own PendingIntent.
        // A new post in the same channel refreshes that intent's extras, and posts in other
        // channels do not overwrite it.
        int requestCode = pid.hashCode();

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        callIntent.putExtra(LordedexMeConstants.CALLING_ACTION, channelMsgNotification.getFrom());
        callIntent.putExtra(LordedexMeConstants.HIDE_MSG_NOTIFICATION, true);

        // Action 4 combined with the serialized notification tells NavigationManagerActivity which
        // conversation to open.
        intent.putExtra(LordedexMeConstants.PINNGLEME_ACTION, 4);
        intent.putExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG, channelMsgNotification);

        // A type that matches no case leaves the text empty. getType must not be null, because a
        // string switch throws a NullPointerException on null.
        String messageInfo = "";
        switch (channelMsgNotification.getType()) {
            case "CHANNEL_TXT":
                messageInfo = channelMsgNotification.getMessageText();
                break;
            case "CHANNEL_LOCATION":
                messageInfo = context.getString(R.string.send_location_message);
                break;
            case "CHANNEL_STICKER":
                messageInfo = context.getString(R.string.send_sticker);
                break;
            case "CHANNEL_IMAGE":
                messageInfo = context.getString(R.string.send_image_message);
                break;
            case "CHANNEL_VIDEO":
                messageInfo = context.getString(R.string.send_video_message);
                break;
            case "CHANNEL_STREAM_FILE":
                messageInfo = context.getString(R.string.send_stream_file_message);
                break;
            case "CHANNEL_VOICE":
                // Voice and file posts share the same generic string.
                messageInfo = context.getString(R.string.send_you_message_text);
                break;
            case "CHANNEL_FILE":
                messageInfo = context.getString(R.string.send_you_message_text);
                break;
        }

        // The unread count for this channel pid becomes the badge number through setNumber below.
        int unreadMsgCoun = LordedexMeStorageService.getInstance().getUnreadMessagesCount(channelMsgNotification.getPid());
        PendingIntent pIntent = PendingIntent.getActivity(context, requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String name = null;
        // When the channel has no name, the app title string is used, so the title and the ticker
        // are never null.
        if (LordedexMeStringUtils.isNullOrEmpty(channelMsgNotification.getChannelName())) {
            name = context.getString(R.string.titel_pinngleme);
        } else {
            name = channelMsgNotification.getChannelName();
        }

        // messages sent by the current user are not notified
        String from = LordedexMeEngineUtils.getCurrentRegisteredUserId("");
        // The sender matches the user id exactly, or as the user part of a full jid.
        if (!from.isEmpty() && (channelMsgNotification.getFrom().equals(from)
                || channelMsgNotification.getFrom().startsWith(from + "@"))) {
            return null;
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, LordedexMeConstants.PINNGLEME_CHANNEL_ID);
        // Messages from sender 10000000000 always carry the fixed title "Lordedex" instead of the
        // channel name.
        if (channelMsgNotification.getFrom().equalsIgnoreCase("10000000000")) {
            // Both branches set the same options, except that the fixed sender uses the literal
            // title "Lordedex" for both title and ticker. Example: a channel named News with a
            // text post "hi" gets the ticker "News: hi".
            builder.setSmallIcon(drawable)
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setColor(context.getResources().getColor(R.color.app_main_color))
                    .setTicker("Lordedex" + ": " + messageInfo)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent)
                    .setContentTitle("Lordedex")
                    .setContentText(messageInfo)
                    .setLights(Color.BLUE, 100, 3000)
                    .setNumber(unreadMsgCoun);
        } else {
            builder.setSmallIcon(drawable)
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setTicker(name + ": " + messageInfo)
                    .setAutoCancel(true)
                    .setColor(context.getResources().getColor(R.color.app_main_color))
                    .setContentIntent(pIntent)
                    .setContentTitle(name)
                    .setContentText(messageInfo)
                    .setLights(Color.BLUE, 100, 3000)
                    .setNumber(unreadMsgCoun);
        }

        // A thumbnail decoded from the post's base64 image is shown as the large icon, but only
        // for image posts that carry image data.
        if (channelMsgNotification.getType().equalsIgnoreCase("CHANNEL_IMAGE") && channelMsgNotification.getImgBase64() != null) {
            Bitmap createThumbnailBitmapFromBase64 = LordedexMeFileUtils.createThumbnailBitmapFromBase64(channelMsgNotification.getImgBase64());
            builder.setLargeIcon(createThumbnailBitmapFromBase64);
        }

        // The custom or default tone is set only when neither a GSM call nor an app call is
        // active. Otherwise setDefaults replaces the earlier defaults with DEFAULT_SOUND alone,
        // which drops the vibration and light defaults set above.
        if (!Engine.getInstance().getLordedexMeMediaRoutingService().isInGSMCall() && !Engine.getInstance().getLordedexMeMediaRoutingService().isInCall()) {
            builder.setSound(chooseNotificationType(channelMsgNotification));
        } else {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        if (channelMsgNotification.isGroup()) {
            // Group and non-group posts read separate vibrate settings, both on by default. When
            // vibrate is off, setDefaults replaces the defaults with DEFAULT_LIGHTS alone, which
            // removes default vibration and default sound.
            boolean vibrateCheck = SoundVibrateHelperUtils.getSettings("com.zalrebex.lordedex.GROUP_VIBRATE", true);
            if (!vibrateCheck) {
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
            }
        } else {
            boolean vibrateCheck = SoundVibrateHelperUtils.getSettings("com.zalrebex.lordedex.MESSAGE_VIBRATE", true);
            if (!vibrateCheck) {
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
            }
        }
        // PRIORITY_MIN is the baseline. It is raised to HIGH further down only when the quick-chat
        // banner setting is off.
        builder.setOngoing(false).setPriority(Notification.PRIORITY_MIN);
        Notification notification = builder.build();
        // The sound settings are applied after build by overwriting the built notification's sound
        // field, which replaces any URI the builder set through setSound.
        if (channelMsgNotification.isGroup()) {
            boolean soundCheck = SoundVibrateHelperUtils.getSettings("com.zalrebex.lordedex.GROUP_SOUND", true);
            if (!soundCheck) {
                notification.sound = Uri.parse("");
            }
        } else {
            boolean soundCheck = SoundVibrateHelperUtils.getSettings("com.zalrebex.lordedex.MESSAGE_SOUND", true);
            if (!soundCheck) {
                notification.sound = Uri.parse("");
            }
        }

        // The priority field is written on the built object. It is raised to HIGH when
        // QUICK_CHAT_ENABLE is false, and otherwise keeps the PRIORITY_MIN set above.
        boolean banner = SoundVibrateHelperUtils.getSettings(LordedexMeConstants.QUICK_CHAT_ENABLE, true);
        if (!banner) {
            notification.priority = Notification.PRIORITY_HIGH;
        }
        return notification;
    }

    private Notification getNotificationContactJoinId(int notifyType, int drawable, String tickerText, Object params) {
        // When the JOIN_PUSH setting is off, no notification is built at all and the caller gets
        // null.
        boolean isContactJoinNotifyEnabled = LordedexMeStorageService.getInstance().getBooleanSetting(LordedexMeConstants.JOIN_PUSH,
                LordedexMeConstants.IS_NOTIFY_WHO_JOINS);
        if (!isContactJoinNotifyEnabled) {
            return null;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, LordedexMeConstants.PINNGLEME_CHANNEL_ID);
        Intent intent = new Intent(context, NavigationManagerActivity.class);
        // params may be null. In that case the contact's external id is left out and the activity
        // only gets action 3.
        LordedexMeContact selectedcontact = (LordedexMeContact) params;
        intent.putExtra(LordedexMeConstants.PINNGLEME_ACTION, 3);
        if (selectedcontact != null) {
            intent.putExtra("com.zalrebex.lordedex.selectedcontactextid", selectedcontact.getExtId());
        }
        // The type id is the request code, so consecutive join notifications share one
        // PendingIntent, and FLAG_UPDATE_CURRENT makes it point to the latest contact.
        PendingIntent pIntent = PendingIntent.getActivity(context,
                notifyType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setTicker(tickerText)
                .setColor(context.getResources().getColor(R.color.app_main_color))
                .setContentTitle("Lordedex")
                .setAutoCancel(true)
                .setSmallIcon(drawable)
                .setContentIntent(pIntent)
                .setContentText(tickerText)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setLights(Color.BLUE, 100, 3000)
                .setOngoing(false)
                .setPriority(Notification.PRIORITY_MIN);
        // The message sound is set only outside GSM and app calls. During a call no sound is set,
        // and the defaults stay vibrate and lights.
        if (!Engine.getInstance().getLordedexMeMediaRoutingService().isInGSMCall() && !Engine.getInstance().getLordedexMeMediaRoutingService().isInCall()) {
            builder.setSound(chooseNotificationType());
        }
        return builder.build();
    }

    /**
     * isAvCall true means an existing call: no Accept or Decline buttons. false adds both buttons
     * through broadcast intents. The content title reads the active call session, so a session
     * must exist before this is called.
     */
    @SuppressLint("WrongConstant")
    private Notification getNotificationInCall(int notifyType, int drawable, String tickerText, Object params, boolean isAvCall) {
        // The format adds one trailing space. For example, "Calling" becomes "Calling ", and a
        // null ticker becomes "null ".
        String callText = String.format("%s ", tickerText);
        Intent intent = new Intent(context, CallingFragmentActivity.class);
        intent.putExtra("action", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String id = "VOICE_CHANNEL";
        CharSequence channelName = "Primary Voice Channel";

        // On O and later, the high-importance voice channel is created before the builder uses its
        // id. Creating it again with the same id does not add a duplicate channel.
        NotificationManager mNotificationManager = (NotificationManager) LordedexMeApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, channelName, importance);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // The tap intent and the full-screen intent both open CallingFragmentActivity. The tap
        // intent carries action 2, and the full-screen intent carries no extras.
        PendingIntent pIntent = PendingIntent.getActivity(context,
                notifyType, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);

        Intent fullScreenIntent = new Intent(context, CallingFragmentActivity.class);
        fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 0, fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // CATEGORY_CALL together with PRIORITY_MAX and the full-screen intent is what lets the
        // system show the call screen directly when the device is locked.
        builder.setContentIntent(pIntent).
                setSmallIcon(drawable).
                setAutoCancel(true).
                setColor(context.getResources().getColor(R.color.app_main_color)).
                setContentTitle(LordedexMeAVSession.getActiveSession().getContactName())
                .setTicker(callText).
                setContentText(callText).
                setOngoing(true).
                setFullScreenIntent(fullScreenPendingIntent, true).
                setCategory(Notification.CATEGORY_CALL).
                setPriority(NotificationCompat.PRIORITY_MAX);

        if (!isAvCall) {
            // Accept and Decline share request code 0 but have different actions, so they resolve
            // to two separate PendingIntents rather than one overwriting the other.
            Intent acceptIntent = new Intent("ACCEPT_CALL");
            acceptIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent acceptPendingIntent;
            acceptIntent.setAction("ACCEPT_CALL");
            acceptPendingIntent = PendingIntent.getBroadcast(context, 0, acceptIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action acceptAction = new NotificationCompat.Action(R.drawable.confirm, "Accept", acceptPendingIntent);
            builder.addAction(acceptAction);

            Intent declineIntent = new Intent("DECLINE_CALL");
            declineIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent declinePendingIntent = PendingIntent.getBroadcast(context, 0, declineIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action declineAction = new NotificationCompat.Action(R.drawable.cancel_button, "Decline", declinePendingIntent);
            builder.addAction(declineAction);
            builder.setFullScreenIntent(fullScreenPendingIntent, true);
        }

        Notification notification = builder.build();
        // Assigning the flags field, rather than ORing into it, replaces every flag the builder
        // set, such as auto-cancel, so FLAG_ONGOING_EVENT is the only flag left.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    @SuppressLint("WrongConstant")
    public Notification getNotificationInCall(int notifyType, int drawable, String tickerText, LordedexMeInviteEventTypes type) {
        String callText = String.format("%s ", tickerText);
        Intent intent = new Intent(context, CallingFragmentActivity.class);
        intent.putExtra("action", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String id = "VOICE_CHANNEL";
        CharSequence channelName = "Primary Voice Channel";
        NotificationManager mNotificationManager = (NotificationManager) LordedexMeApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, channelName, importance);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        PendingIntent pIntent = PendingIntent.getActivity(context,
                notifyType, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);

        Intent fullScreenIntent = new Intent(context, CallingFragmentActivity.class);
        fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 0, fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // This check comes after channel creation and PendingIntent setup, so those side effects
        // happen even when null is returned.
        if (LordedexMeAVSession.getActiveSession() == null) {
            Log.i(TAG, "getNotificationInCall --- getActiveSession() == null");
            return null;
        }
        builder.setContentIntent(pIntent).
                setSmallIcon(drawable).
                setAutoCancel(true).
                setColor(context.getResources().getColor(R.color.app_main_color)).
                setContentTitle(LordedexMeContactService.getInstance().getContactName(LordedexMeAVSession.getActiveSession().getDialNumber()))
                .setTicker(callText).
                setContentText(callText).
                setOngoing(true).
                setFullScreenIntent(fullScreenPendingIntent, true).
                setCategory(Notification.CATEGORY_CALL).
                setPriority(NotificationCompat.PRIORITY_MAX);

        // Incoming calls get Decline and then Accept, and the buttons appear in that order.
        // Outgoing calls get no buttons, and their category changes from CALL to MESSAGE. Any
        // other type keeps CALL with no buttons.
        if (type == LordedexMeInviteEventTypes.INCOMING) {
            Intent declineIntent = new Intent("DECLINE_CALL");
            declineIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent declinePendingIntent = PendingIntent.getBroadcast(context, 0, declineIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action declineAction = new NotificationCompat.Action(R.drawable.cancel_button,
                    context.getString(R.string.decline_btn), declinePendingIntent);
            builder.addAction(declineAction);

            Intent acceptIntent = new Intent("ACCEPT_CALL");
            acceptIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent acceptPendingIntent;
            acceptIntent.setAction("ACCEPT_CALL");
            acceptPendingIntent = PendingIntent.getBroadcast(context, 0, acceptIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action acceptAction = new NotificationCompat.Action(R.drawable.confirm,
                    context.getString(R.string.user_answer_button), acceptPendingIntent);
            builder.addAction(acceptAction);
            builder.setFullScreenIntent(fullScreenPendingIntent, true);
        } else if (type == LordedexMeInviteEventTypes.OUTGOING) {
            builder.setCategory(Notification.CATEGORY_MESSAGE);
        }

        Notification notification = builder.build();
        // As in the private variant, assigning the field leaves FLAG_ONGOING_EVENT as the only
        // flag.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    private Notification getNotificationAvCallId(int notifyType, int drawable, String tickerText, Object params) {
        return null;
    }

    /**
     * params must be a MissedCallNotification, and null yields null. The method works out a
     * display name (numberC) and a headline (message) from the event text. If there is a usable
     * name, it adds Call and Message actions that reach the caller by a chat jid it derives.
     */
    private Notification getNotificationMissedCallId(int notifyType, int drawable, String tickerText, Object params) {
        Intent intent = new Intent(context, NavigationManagerActivity.class);
        LordedexMeContact contact;
        String numberC = null;
        String message = null;
        MissedCallNotification eventArgs = (MissedCallNotification) params;

        if (eventArgs == null) {
            return null;
        }

        // The alias number is tried first. If that finds no contact, the sender jid converted to a
        // plus-prefixed number is tried.
        contact = Engine.getInstance().getContactService().getContactByNumber(eventArgs.getAliasNumber());
        if (contact == null && eventArgs.getFrom_pinngleme() != null) {
            contact = Engine.getInstance().getContactService().getContactByNumber(LordedexMeEngineUtils.getNumberFromJidWithPlus(eventArgs.getFrom_pinngleme()));
        }

        // An exact "Missed call" means a single call. Any other text must contain both "(" and
        // ")", or the substring calls below throw StringIndexOutOfBoundsException.
        if (eventArgs.getMessage().equals("Missed call")) {
            if (contact != null) {
                numberC = contact.getName();
            } else {
                numberC = eventArgs.getContact_name();
                if (numberC != null && !numberC.isEmpty()) {
                    // When no contact matched, the event's contact name is used as a profile key,
                    // and the profile's first name, if present, replaces the raw name.
                    Profile user = Engine.getInstance().getLordedexMeProfileService().getUserProfile(eventArgs.getContact_name());
                    if (user != null && user.getFirstName() != null && !user.getFirstName().isEmpty()) {
                        numberC = user.getFirstName();
                    }
                }
            }
            message = context.getString(R.string.missed_call_title);
        } else if (eventArgs.getMessage().substring(0, eventArgs.getMessage().indexOf("(")).equals("Missed calls ")) {
            if (contact != null) {
                numberC = contact.getName();
            } else {
                if (eventArgs.getAliasNumber() != null) {
                    // A stranger who already has recent-call info or at least one stored message
                    // is shown as "+" followed by the alias number, and otherwise by the event's
                    // contact name.
                    if (LordedexMeStorageService.getInstance().getRecentInfo(eventArgs.getAliasNumber()) != null ||
                            LordedexMeStorageService.getInstance().getMessages(eventArgs.getAliasNumber(), 1, 0).size() > 0) {
                        numberC = "+" + eventArgs.getAliasNumber();
                    } else {
                        numberC = eventArgs.getContact_name();
                    }
                } else {
                    numberC = eventArgs.getContact_name();
                }
            }

            if (numberC != null) {
                // The headline is the count between the parentheses, a space, then the plural
                // title string. For example, "Missed calls (3)" gives "3 " followed by that
                // string.
                message = eventArgs.getMessage().substring(eventArgs.getMessage().indexOf("(") + 1, eventArgs.getMessage().indexOf(")")) + " " + context.getString(R.string.missed_calls_title);
            } else {
                message = eventArgs.getMessage().substring(eventArgs.getMessage().indexOf("(") + 1, eventArgs.getMessage().indexOf(")")) + " " + context.getString(R.string.missed_calls_title);
            }
        } else {
            // For any other text the headline is built the same way. Without a contact the name is
            // empty, so the compact form without actions is used.
            message = eventArgs.getMessage().substring(eventArgs.getMessage().indexOf("(") + 1, eventArgs.getMessage().indexOf(")")) + " " + context.getString(R.string.missed_calls_title);
            if (contact != null) {
                numberC = contact.getName();
            } else {
                numberC = "";
            }
        }

        // Action 7 with NEW_TASK opens NavigationManagerActivity from outside an activity. The
        // request code is MISSED_CALL_ID, so each missed-call notification updates the same
        // PendingIntent.
        intent.putExtra(LordedexMeConstants.PINNGLEME_ACTION, 7);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pIntent = PendingIntent.getActivity(this.context, notifyType,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, LordedexMeConstants.PINNGLEME_CHANNEL_ID);

        // When numberC is null, the bare builder created just above is kept, and only sound,
        // ongoing and priority are set on it further down.
        if (numberC != null) {
            // Names starting with "+id" are blanked, so such callers get the compact notification
            // without Call and Message actions.
            if (numberC.startsWith("+id")) {
                numberC = "";
            }
            if (numberC.length() >= 1) {
                String jid;
                MsgNotification notification = new MsgNotification();
                // getContact_name must not be null here, because length() is called on it. An
                // empty name falls back to the sender jid as the display name.
                if (!(eventArgs.getContact_name().length() == 0)) {
                    notification.setDisplayName(eventArgs.getContact_name());
                } else {
                    notification.setDisplayName(eventArgs.getFrom_pinngleme());
                }
                notification.setDisplayNumber(eventArgs.getFrom_pinngleme());
                if (contact != null) {
                    // A saved contact always gets a jid built from its alias number plus the fixed
                    // chat domain, and is shown with the contact's name and "+alias".
                    jid = eventArgs.getAliasNumber() + "@msg.chat.example";
                    notification.setDisplayName(contact.getName());
                    notification.setDisplayNumber("+" + eventArgs.getAliasNumber());
                } else {
                    if (eventArgs.getAliasNumber() != null) {
                        if (LordedexMeStorageService.getInstance().getRecentInfo(eventArgs.getAliasNumber()) != null ||
                                LordedexMeStorageService.getInstance().getMessages(eventArgs.getAliasNumber(), 1, 0).size() > 0) {
                            jid = eventArgs.getAliasNumber() + "@msg.chat.example";
                            notification.setDisplayNumber("+" + eventArgs.getAliasNumber());
                            notification.setDisplayName("+" + eventArgs.getAliasNumber());
                        } else if (eventArgs.getContact_name().length() == 0) {
                            // The leading "+" is removed before the domain is added. For example,
                            // "+123" becomes "123" followed by the domain suffix.
                            // getFrom_pinngleme must not be empty here, or substring(0, 1) throws.
                            if (eventArgs.getFrom_pinngleme().substring(0, 1).equals("+")) {
                                jid = eventArgs.getFrom_pinngleme().substring(1) + "@msg.chat.example";
                            } else {
                                jid = eventArgs.getFrom_pinngleme() + "@msg.chat.example";
                            }
                        } else {
                            if (eventArgs.getContact_name().substring(0, 1).equals("+")) {
                                jid = eventArgs.getContact_name().substring(1) + "@msg.chat.example";
                            } else {
                                jid = eventArgs.getFrom_pinngleme() + "@msg.chat.example";
                            }
                        }
                    } else {
                        if (eventArgs.getContact_name().length() == 0) {
                            if (eventArgs.getFrom_pinngleme().substring(0, 1).equals("+")) {
                                jid = eventArgs.getFrom_pinngleme().substring(1) + "@msg.chat.example";
                            } else {
                                jid = eventArgs.getFrom_pinngleme() + "@msg.chat.example";
                            }
                        } else {
                            if (eventArgs.getContact_name().substring(0, 1).equals("+")) {
                                jid = eventArgs.getFrom_pinngleme().substring(1) + "@msg.chat.example";
                            } else {
                                jid = eventArgs.getFrom_pinngleme() + "@msg.chat.example";
                            }
                        }
                    }
                }

                // A null or blank alias overrides the display number with the sender jid, whatever
                // the branches above chose.
                if (eventArgs.getAliasNumber() == null) {
                    notification.setDisplayNumber(eventArgs.getFrom_pinngleme());
                } else if (eventArgs.getAliasNumber().trim().isEmpty()) {
                    notification.setDisplayNumber(eventArgs.getFrom_pinngleme());
                }

                notification.setJid(jid);
                // The jid hash is the chat intent's request code, so each caller gets its own
                // Message PendingIntent.
                int requestCode = jid.hashCode();

                Intent chatIntent = new Intent(context, NavigationManagerActivity.class);
                chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chatIntent.putExtra(LordedexMeConstants.PINNGLEME_ACTION, 4);
                // The chat intent carries the synthesized MsgNotification, so the activity opens
                // the same conversation an incoming chat notification would. The hide flag signals
                // that it was opened from a missed call.
                chatIntent.putExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG, notification);
                chatIntent.putExtra(LordedexMeConstants.HIDE_CALL_NOTIFICATION, true);

                PendingIntent piChatIntent = PendingIntent.getActivity(this.context, requestCode,
                        chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent callIntent = new Intent(context, CallActivity.class);
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The call action dials the display number worked out above. It reuses the type id
                // as its request code, but it targets CallActivity, so it does not clash with
                // pIntent.
                callIntent.putExtra(LordedexMeConstants.CALLING_ACTION, notification.getDisplayNumber());
                callIntent.putExtra(LordedexMeConstants.HIDE_MSG_NOTIFICATION_FROM_MISSED, true);

                PendingIntent piCallIntent = PendingIntent.getActivity(this.context, notifyType,
                        callIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // The rich form shows the count headline as title, the name as text, and Call and
                // Message buttons.
                builder = new NotificationCompat.Builder(context, LordedexMeConstants.PINNGLEME_CHANNEL_ID).setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                        .setTicker(message)
                        .setSmallIcon(drawable)
                        .setAutoCancel(true)
                        .setColor(context.getResources().getColor(R.color.app_main_color))
                        .setContentTitle(message)
                        .setContentIntent(pIntent)
                        .setContentText(numberC)
                        .setLights(Color.BLUE, 100, 3000)
                        .addAction(R.drawable.notifications_call_button, context.getString(R.string.titel_call), piCallIntent)
                        .addAction(R.drawable.notifications_message_button, context.getString(R.string.text_message), piChatIntent);
            } else {
                builder = new NotificationCompat.Builder(this.context, LordedexMeConstants.PINNGLEME_CHANNEL_ID).setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                        .setTicker(message)
                        .setSmallIcon(drawable)
                        .setAutoCancel(true)
                        .setContentTitle(message)
                        .setColor(context.getResources().getColor(R.color.app_main_color))
                        .setContentIntent(pIntent)
                        .setContentText("")
                        .setLights(Color.BLUE, 100, 3000);

            }
        }
        // As elsewhere, the tone is set only when no GSM or app call is active.
        if (!Engine.getInstance().getLordedexMeMediaRoutingService().isInGSMCall() && !Engine.getInstance().getLordedexMeMediaRoutingService().isInCall()) {
            builder.setSound(chooseNotificationType());
        }
        // Missed calls use PRIORITY_MAX, unlike channel posts and contact joins, which use
        // PRIORITY_MIN.
        builder.setOngoing(false).setPriority(Notification.PRIORITY_MAX);
        Notification notification = builder.build();
        // When the chat sound configuration is on, which it is by default, DEFAULT_SOUND is ORed
        // into the built notification's defaults.
        if (Engine.getInstance().getConfigurationService().getBoolean(LordedexMeConstants.CHAT_NOTIFICATION_SOUND, true)) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        return notification;
    }

    /**
     * params must be a MsgNotification, and a null jid yields null. One unread message gives a
     * single-message notification, with a picture for images and videos. Several unread messages
     * give an inbox of the last five. Read and reply actions are added depending on the jid
     * prefix.
     */
    private Notification getNotificationSmsId(int notifyType, int drawable, String tickerText, Object params, String messageRPCID) {
        MsgNotification msgNotification = (MsgNotification) params;
        String jid = msgNotification.getJid();
        if (jid == null) {
            return null;
        }
        SpannableString message = null;
        // The unread count chooses the layout below and is also shown as the subtext.
        int unReadCount = LordedexMeStorageService.getInstance().getUnreadMessagesCount(jid);

        int requestCode = jid.hashCode();

        // The jid doubles as the notification channel id, so each conversation has its own channel
        // on O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, jid);
        if (unReadCount <= 1) {
            // The message is fetched by messageRPCID. If it is missing or formats to blank text,
            // message stays null and the content text falls back to the notification's own text.
            LordedexMeMessage chatMessage = LordedexMeStorageService.getInstance().getMessageById(messageRPCID);
            message = getFormatMessageString(jid, chatMessage);
            if (message != null && !message.toString().trim().isEmpty()) {
                // This is reached only when chatMessage is non-null, because getFormatMessageString
                // returns null for a null message.
                switch (chatMessage.getMsgType()) {
                    // For images, msgInfo holds the base64 image data. If it decodes to no bitmap,
                    // the big-picture style is skipped.
                    case IMAGE:
                        String imgBase64 = chatMessage.getMsgInfo();
                        if (imgBase64 != null) {
                            byte[] decodedString = Base64.decode(imgBase64, Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            if (decodedByte != null)
                                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(decodedByte));
                        }
                        break;
                    case VIDEO:
                        // getVideoScreenPath must not be null, because File's constructor throws
                        // on a null path. A missing or undecodable preview image leaves the
                        // default style.
                        File file = new File(chatMessage.getVideoScreenPath());
                        if (file.exists()) {
                            Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
                            if (b != null) {
                                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(b));
                            }
                        }
                        break;
                }
            } else {
                message = null;
            }
        } else if (unReadCount > 1) {
            // Each non-blank formatted message becomes an inbox line, and the last one also
            // becomes the collapsed content text. For example, with 7 unread messages only the
            // newest 5 are listed.
            List<LordedexMeMessage> messages = getLastFiveMessageByJid(jid);
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            SpannableString spannableString;
            for (int i = 0; i < messages.size(); i++) {
                spannableString = getFormatMessageString(jid, messages.get(i));
                if (spannableString != null && !spannableString.toString().trim().isEmpty()) {
                    inboxStyle.addLine(spannableString);
                    message = spannableString;
                }
            }
            builder.setStyle(inboxStyle);
        }
        // If no line formatted to text, the notification's own message string is used instead.
        if (message != null) {
            builder.setContentText(message);
        } else {
            builder.setContentText(msgNotification.getMessage());
        }

        Intent intent;
        intent = new Intent(context, NavigationManagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Action 4 plus the MsgNotification opens this conversation in NavigationManagerActivity.
        // The jid-hash request code keeps each conversation's tap intent separate.
        intent.putExtra(LordedexMeConstants.PINNGLEME_ACTION, 4);
        intent.putExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG, msgNotification);

        PendingIntent pIntent = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The read and answer broadcasts share the jid-hash request code, but their actions
        // differ, so they stay distinct PendingIntents. Both carry the jid so the receiver knows
        // the conversation.
        Intent readIntent = new Intent("com.zalrebex.lordedex.ACTION_LEARN_MESSAGE");
        readIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        readIntent.putExtra("jid", jid);
        PendingIntent readPendingIntent = PendingIntent.getBroadcast(context, requestCode, readIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action learnAction = new NotificationCompat.Action(R.drawable.confirm,
                context.getResources().getString(R.string.make_read), readPendingIntent);
        Intent answerIntent = new Intent("com.zalrebex.lordedex.ACTION_ANSWER_MESSAGE");
        answerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        answerIntent.putExtra("jid", jid);
        PendingIntent answerPendingIntent = PendingIntent.getBroadcast(context, requestCode, answerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The answer action collects inline reply text under the key KEY_TEXT_REPLY, which the
        // receiver must read with the same key.
        NotificationCompat.Action answereAction = new NotificationCompat.Action.Builder(R.drawable.notifications_message_button,
                context.getString(R.string.answer), answerPendingIntent)
                .addRemoteInput(new RemoteInput.Builder("KEY_TEXT_REPLY")
                        .setLabel(context.getResources().getString(R.string.conversation_hint_text)).build())
                .build();
        // DEFAULT_ALL is the baseline. The branch below either adds a custom tone or, during a
        // call, replaces the defaults with sound alone.
        builder.setDefaults(Notification.DEFAULT_ALL)
                .setColor(context.getResources().getColor(R.color.app_main_color))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setLargeIcon(imageManager.getAvatarByMsgNotification(msgNotification))
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .setSmallIcon(drawable)
                .setSubText(String.valueOf(unReadCount))
                .addAction(learnAction);
        if (!Engine.getInstance().getLordedexMeMediaRoutingService().isInGSMCall() && !Engine.getInstance().getLordedexMeMediaRoutingService().isInCall()) {
            builder.setSound(chooseNotificationType(msgNotification));
        } else {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        // The title comes from getSmsName, which needs a jid of at least three characters. The
        // switch below needs the same.
        builder.setContentTitle(getSmsName(msgNotification));
        // the jid prefix tells groups ("gid") and channels ("pid") apart from private chats
        switch (jid.substring(0, 3)) {
            // Group chats get the inline reply action, but not the mark-read action's absence:
            // every chat keeps mark-read.
            case "gid":
                builder.addAction(answereAction);
                break;
            case "pid":
                // For channel jids, CHANNEL_SOUND_PERMISSION true silences sound and vibration,
                // and CHANNEL_NOTIFICATION_PERMISSION true discards the notification by returning
                // null.
                if (LordedexMeConfigurationService.getInstance().getBoolean("CHANNEL_SOUND_PERMISSION", false)) {
                    builder.setSound(null);
                    builder.setVibrate(null);
                }
                if (LordedexMeConfigurationService.getInstance().getBoolean("CHANNEL_NOTIFICATION_PERMISSION", false)) {
                    return null;
                }
                break;
            default:
                // Private chats get the reply action unless the display number is the fixed sender
                // value. getDisplayNumber must not be null here.
                if (!msgNotification.getDisplayNumber().equalsIgnoreCase("10000000000")) {
                    builder.addAction(answereAction);
                }
        }
        return builder.build();
    }

    /**
     * Used for contact joins and missed calls. The system default notification tone is used only
     * when the sound-type setting, off by default, is on and the system has such a tone. Otherwise
     * the app's bundled sound resource URI is used.
     */
    private Uri chooseNotificationType() {
        Uri defaultSoundUri;
        Uri alarmSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean type = SoundVibrateHelperUtils.getSettings("com.zalrebex.lordedex.MESSAGE_SOUND_TYPE", false);
        if (type && alarmSoundUri != null) {
            defaultSoundUri = alarmSoundUri;
        } else {
            defaultSoundUri = Uri.parse("android.resource://com.zalrebex.lordedex/2131623941");
        }
        return defaultSoundUri;
    }

    /**
     * Same choice as the overload above, but it reads separate group and non-group settings, and
     * here both default to true, so the system tone is used unless the user turned it off.
     */
    private Uri chooseNotificationType(MsgNotification notification) {
        Uri defaultSoundUri;
        Uri alarmSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean type = SoundVibrateHelperUtils.getSettings("com.zalrebex.lordedex.MESSAGE_SOUND_TYPE", true);
        boolean typeGroup = SoundVibrateHelperUtils.getSettings("com.zalrebex.lordedex.GROUP_SOUND_TYPE", true);
        if (notification.isGroup()) {
            if (typeGroup && alarmSoundUri != null) {
                defaultSoundUri = alarmSoundUri;
            } else {
                defaultSoundUri = Uri.parse("android.resource://com.zalrebex.lordedex/2131623941");
            }
        } else {
            if (type && alarmSoundUri != null) {
                defaultSoundUri = alarmSoundUri;
            } else {
                defaultSoundUri = Uri.parse("android.resource://com.zalrebex.lordedex/2131623941");
            }
        }
        return defaultSoundUri;
    }

    /**
     * Channel-post variant. It is identical to the MsgNotification overload except that both
     * settings default to false, so the bundled sound is used unless the user turned the system
     * tone on.
     */
    private Uri chooseNotificationType(ChannelMsgNotification notification) {
        Uri defaultSoundUri;
        Uri alarmSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean type = SoundVibrateHelperUtils.getSettings("com.zalrebex.lordedex.MESSAGE_SOUND_TYPE", false);
        boolean typeGroup = SoundVibrateHelperUtils.getSettings("com.zalrebex.lordedex.GROUP_SOUND_TYPE", false);
        if (notification.isGroup()) {
            if (typeGroup && alarmSoundUri != null) {
                defaultSoundUri = alarmSoundUri;
            } else {
                defaultSoundUri = Uri.parse("android.resource://com.zalrebex.lordedex/2131623941");
            }
        } else {
            if (type && alarmSoundUri != null) {
                defaultSoundUri = alarmSoundUri;
            } else {
                defaultSoundUri = Uri.parse("android.resource://com.zalrebex.lordedex/2131623941");
            }
        }
        return defaultSoundUri;
    }

    /**
     * Returns a placeholder string for media messages and the raw text for plain messages. It
     * returns null when a plain message's text is blank, which getFormatMessageString treats as
     * nothing to show.
     */
    private String getMessageByType(LordedexMeMessage message) {
        String text = null;
        LordedexMeMessage.MessageType type = message.getMsgType();
        switch (type) {
            case IMAGE:
                text = context.getString(R.string.send_image_message);
                break;
            case VIDEO:
                text = context.getString(R.string.send_video_message);
                break;
            case STICKER:
                text = context.getString(R.string.send_sticker);
                break;
            case LOCATION:
                text = context.getString(R.string.send_location_message);
                break;
            case VOICE:
                text = context.getString(R.string.send_audio_message);
                break;
            case FILE:
                // Files count as audio when the message marks them as MP3 or music, or when their
                // file type maps to the AUDIO extension type. getLordedexMeFileInfo must not be
                // null.
                FileExtensionType extensionType = LordedexMeFileUtils.getFileExtensionType(message.getLordedexMeFileInfo().getFileType());
                boolean isMusicType = (message.isMP3File() || message.isMusicFile() || (extensionType == FileExtensionType.AUDIO));
                if (isMusicType) {
                    text = context.getString(R.string.send_audio_file);
                } else {
                    text = context.getString(R.string.send_file);
                }
                break;
            case STREAM_FILE:
                // Stream-file messages show text extracted from their XML payload, after emoji
                // parsing.
                text = ChatUtils.parseEmojis(UIUtils.getTextFromXmlMSG(message.getTextFromXmlMSG()));
                break;
            default:
                // getMsg must not be null here, because trim is called on it.
                if (!message.getMsg().trim().isEmpty()) {
                    text = message.getMsg();
                }
        }
        return text;
    }

    /**
     * Keeps only the newest five unread messages. For example, with 8 messages, subList(3, 8)
     * returns the last five. subList returns a view backed by the storage result, not a copy.
     */
    private List<LordedexMeMessage> getLastFiveMessageByJid(String jid) {
        List<LordedexMeMessage> messages = LordedexMeStorageService.getInstance().getUnrededMessages(jid);
        if (messages.size() > 5) {
            messages = messages.subList(messages.size() - 5, messages.size());
        }
        return messages;
    }

    private String getUserNameByMsgNotification(MsgNotification notification) {
        if (LordedexMeStringUtils.isNullOrEmpty(notification.getDisplayName())) {
            return notification.getDisplayNumber();
        }
        return notification.getDisplayName();
    }

    /**
     * Resolves a sender for group lines. A contact's name is preferred, then the contact's display
     * number. With no contact the raw sender id is returned, and a null message gives an empty
     * string.
     */
    private String getUserNameByLordedexMeMessage(LordedexMeMessage message) {
        if (message == null) return "";
        LordedexMeContact contact = Engine.getInstance().getContactService().getContactByNumber(message.getFrom());
        if (contact == null) {
            return message.getFrom();
        } else if (contact.getName() != null) {
            return contact.getName();
        } else {
            return contact.getDisplayNumber();
        }
    }

    /**
     * Runs the text through RegularWithLink's getSuperMessage and returns the resulting spannable
     * message.
     */
    private SpannableString getFormatText(String text) {
        RegularWithLink regLink = new RegularWithLink(null);
        return regLink.getSuperMessage(text, true, null).getMessage();
    }

    /**
     * Group and channel jids show the group name, or "" if the group is not stored. Sender
     * 10000000000 shows "Lordedex". Others show the display name, or the number if there is no
     * name.
     */
    public String getSmsName(MsgNotification msgNotification) {
        String jid = msgNotification.getJid();
        // jid must have at least three characters, or substring throws.
        String jidString = jid.substring(0, 3);
        if (jidString.equals("pid") || jidString.equals("gid")) {
            LordedexMeGroup group = LordedexMeStorageService.getInstance().getGroupByUid(jid);
            // A group jid with no stored group gives an empty title.
            if (group == null) return "";
            return group.getFiledName();
        } else if (msgNotification.getDisplayNumber().equalsIgnoreCase("10000000000")) {
            return "Lordedex";
        } else {
            String smsName = getUserNameByMsgNotification(msgNotification);
            return smsName;
        }
    }

    /**
     * Returns null for a null message or blank text. Group lines are prefixed with the sender, so
     * a message "hi" from a contact named Sam becomes "Sam: hi". Channel and private lines show
     * only the text.
     */
    private SpannableString getFormatMessageString(String jid, LordedexMeMessage message) {
        SpannableString messageString = null;
        if (message != null) {
            String msg = getMessageByType(message);
            if (msg != null && !msg.trim().isEmpty()) {
                switch (jid.substring(0, 3)) {
                    case "pid":
                        messageString = getFormatText(msg);
                        break;
                    case "gid":
                        messageString = getFormatText(getUserNameByLordedexMeMessage(message) + ": " + msg);
                        break;
                    default:
                        messageString = getFormatText(msg);
                }
            }
        }

        return messageString;
    }
}
