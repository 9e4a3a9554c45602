/*
 * Engine specializes the LordedexMeEngine base as a lazily created singleton. Loading the class
 * loads the native core library, and construction sets up the wrapper and a default notification
 * channel. It then posts and cancels message, call, missed-call and contact-join notifications
 * through the inherited mNotifManager, building each one with LordedexNotificationManager on a
 * fresh thread. Notifications use fixed ids, or the conversation jid's hash for messages, so every
 * cancel must use the same id. start() creates the AlarmReceiver that setBackGroundMode uses to
 * swap alarms, so before start() a mode change skips the alarm and work-request steps.
 */
package com.zalrebex.lordedex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.zalrebex.lordedex.alarm.AlarmReceiver;
import com.zalrebex.lordedex.notification.LordedexNotificationManager;
import com.zalrebex.lordedex.services.IMediaRecordAndPlayService;
import com.zalrebex.lordedex.services.IScreenService;
import com.zalrebex.lordedex.services.impl.MediaRecordAndPlay;
import com.zalrebex.lordedex.services.impl.ScreenService;
import com.zalrebex.pinngleme.NewLordedexMeNativeService;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.LordedexMeNativeService;
import com.zalrebex.pinngleme.core.events.LordedexMeInviteEventTypes;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.sms.MsgNotification;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;
import com.getkeepsafe.relinker.ReLinker;

import java.util.Random;

public class Engine extends LordedexMeEngine
{

    /**
     * Paired with id 0 in cancel(tag, 0), these tags remove the tagged message ("0") or
     * missed-call ("1") notification before the engine posts its own.
     */
    private static final String MESSAGE_FCM_NOTIF_TAG = "0";
    private static final String MISSED_FCM_NOTIF_TAG = "1";

    /**
     * Volatile so the double-checked locking in getRecordService never hands out a partly
     * constructed instance.
     */
    private volatile IMediaRecordAndPlayService mRecordService;
    private AlarmReceiver alarmReceiver;
    private LordedexNotificationManager lordedexNotificationManager;

    /**
     * Parent of the app's files directory. It is computed when the class loads, so the application
     * context must already exist the first time Engine is touched.
     */
    private static final String DATA_FOLDER = LordedexMeApplication.getContext().getFilesDir().getParent();
    private static final String TAG = Engine.class.getCanonicalName();
    /**
     * Time in ms of the last accepted message notification. The value -1 lets the first call pass
     * the 1000 ms check in showSMSNotif.
     */
    private static long lastNotificationTime = -1;

    static {
        // Uses the same architecture flag the constructor checks, so the native library is loaded
        // only where the engine is actually initialized.
        if (!LordedexMeApplication.isArchVersionNotSupport()) {
            ReLinker.loadLibrary(LordedexMeApplication.getContext(), "pinnglecore");
        }
    }

    /**
     * The JVM initializes InstanceHolder once, on first use, which gives exactly one Engine.
     * Storing it in the inherited sInstance lets base-class code reach it.
     */
    public static LordedexMeEngine getInstance() {
        sInstance = InstanceHolder.instance;
        return sInstance;
    }

    private Engine() {
        // On an unsupported architecture nothing is initialized, and lordedexNotificationManager
        // stays null.
        if (LordedexMeApplication.isArchVersionNotSupport()) {
            return;
        }
        LordedexMeWrapper.init(DATA_FOLDER, null);
        if (lordedexNotificationManager == null) {
            lordedexNotificationManager = new LordedexNotificationManager(getMainContext());
        }
        // This is the channel id and name that showNotification falls back to for non-message
        // notifications.
        createNotificationChannel(LordedexMeConstants.PINNGLEME_CHANNEL_ID, "default");
    }

    public void init(AssetManager assetManager) {
        LordedexMeEngine.initialize(DATA_FOLDER, assetManager);
    }


    @Override
    public synchronized boolean start() {
        // mStarted comes from the base class. A repeated start returns true without replacing the
        // AlarmReceiver.
        if (mStarted) {
            return true;
        }
        alarmReceiver = new AlarmReceiver();
        boolean started = super.start();
        // Clears leftover call notifications, unless a call session is still active.
        cancelAVCallNotif();
        return started;
    }

    @Override
    public boolean stop() {
        LordedexMeLog.i(TAG, "!!!!!Engine stop");
        return super.stop();
    }

    private void showNotification(final int id, final int errorMessage, final String errType, final Object lordedexObject) {
        showNotification(id, errorMessage, errType, lordedexObject, null);
    }

    /**
     * Builds and posts on a new thread, keeping getNotification off the caller. For a message with
     * jid "a@b", the id becomes "a@b".hashCode() and the channel id is "a@b". A blank jid keeps
     * NOTIF_SMS_ID and the default channel.
     */
    private void showNotification(final int id, final int errorMessage, final String errType, final Object lordedexObject, final String msgId) {
        Thread thread = new Thread(() -> {
            int tempId = id;
            String jid = null;

            Notification n = lordedexNotificationManager.getNotification(tempId, errorMessage, errType, lordedexObject, msgId);
            String smsName = null;
            // message notifications get their own id and channel per conversation jid
            if (tempId == LordedexNotificationManager.NOTIF_SMS_ID && lordedexObject instanceof MsgNotification) {
                MsgNotification msgNotification = (MsgNotification) lordedexObject;
                smsName = lordedexNotificationManager.getSmsName(msgNotification);
                if (!msgNotification.getJid().trim().isEmpty()) {
                    tempId = msgNotification.getJid().hashCode();
                    jid = msgNotification.getJid();
                }
            }
            // Non-message notifications, and messages whose name lookup returns null, get a
            // channel named "default".
            smsName = smsName == null ? "default" : smsName;
            // Creates the channel before notify() so that, on API 26+, the notification has a
            // channel to post to.
            createNotificationChannel(jid == null ? LordedexMeConstants.PINNGLEME_CHANNEL_ID : jid, smsName);
            // A null notification posts nothing, but the channel above has still been created.
            if (n != null) {
                mNotifManager.notify(tempId, n);
                LordedexMeApplication.acquirePartialWakeLock(100);
            }
        });
        thread.start();
    }

    /**
     * Does nothing below API 26. An IllegalArgumentException from the platform is logged, not
     * rethrown.
     */
    public void createNotificationChannel(String id, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, channelName, NotificationManager.IMPORTANCE_HIGH);

            NotificationManager manager = (NotificationManager) getMainContext().getSystemService(Context.NOTIFICATION_SERVICE);

            try {
                manager.createNotificationChannel(channel);
                LordedexMeLog.i(TAG, "Notification channel create is ok");
            } catch (IllegalArgumentException e) {
                LordedexMeLog.e(TAG, "Notification channel create has exception", e);
            }
        }
    }

    void networkChange() {
        getSignallingService().networkChange();
    }

    /**
     * cancelAll() removes everything this app posted, including the jid-hashed message
     * notifications that the fixed-id cancels cannot reach.
     */
    public void clearAllNotif() {
        mNotifManager.cancel(LordedexNotificationManager.NOTIF_AVCALL_ID);
        mNotifManager.cancel(LordedexNotificationManager.NOTIF_IN_CALL);
        mNotifManager.cancel(LordedexNotificationManager.MISSED_CALL_ID);
        mNotifManager.cancelAll();
        clearMSGNotif();
    }

    private void clearMSGNotif() {
        mNotifManager.cancel(LordedexNotificationManager.NOTIF_SMS_ID);
    }

    /**
     * Must cancel by jid.hashCode(), the id showNotification used. Null or empty jids are ignored.
     */
    public void hideMSGNotification(String jid) {
        if (jid != null && !"".equals(jid)) {
            LordedexMeLog.i(TAG, "!!!!!hide notification jid=" + jid);
            LordedexMeLog.i(TAG, "!!!!!hide notification Id=" + jid.hashCode());
            mNotifManager.cancel(jid.hashCode());
        }
    }

    public void hideRecentNotif() {
        mNotifManager.cancel(LordedexNotificationManager.MISSED_CALL_ID);
    }

    /**
     * Only builds the notification, without posting it, under NOTIF_AVCALL_ID.
     */
    Notification getAVCallNotification(int icon, String caption) {
        return lordedexNotificationManager.getNotification(LordedexNotificationManager.NOTIF_AVCALL_ID, icon, caption, null, null);
    }

    /**
     * Same as the variant above, but built with the invite event details.
     */
    Notification getAVCallNotification(int icon, String caption, LordedexMeInviteEventTypes additionInfo) {
        return lordedexNotificationManager.getNotificationInCall(LordedexNotificationManager.NOTIF_AVCALL_ID, icon, caption, additionInfo);
    }

    /**
     * Builds, without posting, the notification for NOTIF_IN_CALL.
     */
    Notification getInCallCallNotification(int icon, String caption) {
        return lordedexNotificationManager.getNotification(LordedexNotificationManager.NOTIF_IN_CALL, icon, caption, null, null);
    }

    /**
     * Skipped while the base has not set mNotifManager. Locking it makes the session check and the
     * cancels one step for other code that locks the same object.
     */
    public void cancelAVCallNotif() {
        if (mNotifManager != null) {
            synchronized (mNotifManager) {
                boolean hasActiveCall = LordedexMeAVSession.hasActiveSession();
                if (!hasActiveCall) {
                    mNotifManager.cancel(LordedexNotificationManager.NOTIF_AVCALL_ID);
                    mNotifManager.cancel(LordedexNotificationManager.NOTIF_IN_CALL);
                }
            }
        }
    }

    /**
     * Posts under the shared NOTIF_CONTACTJOIN_ID, so a new join replaces the previous one.
     */
    public void showContactJoin(int icon, String message, LordedexMeContact contact) {
        showNotification(LordedexNotificationManager.NOTIF_CONTACTJOIN_ID, icon, message, contact);
    }

    /**
     * Passes null as errType. The tagged notification is removed before the engine's own
     * missed-call notification is posted.
     */
    void showMissedCall(int icon, Object callData) {
        mNotifManager.cancel(MISSED_FCM_NOTIF_TAG, 0);//clear fcm notif for missed call
        showNotification(LordedexNotificationManager.MISSED_CALL_ID, icon, null, callData);
    }

    public void showSMSNotif(int icon, Object messageData, String msgId) {
        LordedexMeLog.d(TAG, "showSMSNotif, get msgId = " + msgId);
        // Drops a call within 1000 ms of the last accepted one. With the last accepted at t=5000,
        // a call at 5600 returns early; a call at 6000 passes, because 1000 is not < 1000.
        if ((System.currentTimeMillis() - lastNotificationTime) < 1000) {
            return;
        }
        mNotifManager.cancel(MESSAGE_FCM_NOTIF_TAG, 0);
        lastNotificationTime = System.currentTimeMillis();
        showNotification(LordedexNotificationManager.NOTIF_SMS_ID, icon, null, messageData, msgId);
    }

    public void showSMSNotif(int icon, Object messageData) {
        showSMSNotif(icon, messageData, null);
    }

    private IScreenService mScreenService;

    /**
     * Created on first call and reused afterwards.
     */
    public IScreenService getScreenService() {
        if (mScreenService == null) {
            mScreenService = new ScreenService();
        }
        return mScreenService;
    }

    /**
     * Reads the volatile field once into a local. Only the first callers take the lock on
     * Engine.class, and the second check stops two racing threads from each creating a
     * MediaRecordAndPlay.
     */
    public IMediaRecordAndPlayService getRecordService() {
        IMediaRecordAndPlayService service = mRecordService;
        if (service == null) {
            synchronized (Engine.class) {
                service = mRecordService;
                if (service == null) {
                    service = mRecordService = new MediaRecordAndPlay(LordedexMeApplication.getContext());
                }
            }
        }
        return service;
    }

    @Override
    public Class<? extends LordedexMeNativeService> getNativeServiceClass() {
        return NativeService.class;
    }

    @Override
    public Class<? extends NewLordedexMeNativeService> getNewNativeServiceClass() {
        return NewNativeService.class;
    }

    @Override
    public synchronized void setBackGroundMode(boolean bg) {
        if (mBackGroundMode != bg) {
            getSignallingService().updateLastCheckTimeMillis(bg);
            if (getAlarmReceiver() != null) {
                if (bg) {
                    getAlarmReceiver().cancelAlarmForeground(LordedexMeApplication.getContext());
                    getAlarmReceiver().setAlarmIntentBackground(LordedexMeApplication.getContext());
                    // nextInt(899) yields 0..898, so the tag suffix is 100..998. It tells requests
                    // apart, but it is not unique.
                    Random random = new Random();
                    int number = 100 + random.nextInt(899);
                    OneTimeWorkRequest lordedexWorkRequest =
                            new OneTimeWorkRequest.Builder(getNewNativeServiceClass())
                                    .addTag("Engine bg true: " + number)
                                    .build();
                    // Uses the no-argument WorkManager.getInstance(), which needs WorkManager to
                    // be initialized already.
                    WorkManager
                            .getInstance()
                            .enqueue(lordedexWorkRequest);
                } else {
                    getAlarmReceiver().cancelAlarmBackground(LordedexMeApplication.getContext());
                    getAlarmReceiver().setAlarmIntentForeground(LordedexMeApplication.getContext());
                    Random random = new Random();
                    int number = 100 + random.nextInt(899);
                    OneTimeWorkRequest lordedexWorkRequest =
                            new OneTimeWorkRequest.Builder(getNewNativeServiceClass())
                                    .addTag("Engine bg false: " + number)
                                    .build();
                    WorkManager
                            .getInstance()
                            .enqueue(lordedexWorkRequest);
                }
            }
            // The signalling and messaging services learn the new mode after the alarms have been
            // swapped.
            getSignallingService().setBackgroundMode(bg);
            getMessagingService().setBackgrounMode(bg);
        }
        super.setBackGroundMode(bg);
    }


    /**
     * Cancels both call notifications without the active-session check that cancelAVCallNotif
     * does.
     */
    public void hideCallnotif() {
        mNotifManager.cancel(LordedexNotificationManager.NOTIF_AVCALL_ID);
        mNotifManager.cancel(LordedexNotificationManager.NOTIF_IN_CALL);
    }

    void hideJoinNotification() {
        mNotifManager.cancel(LordedexNotificationManager.NOTIF_CONTACTJOIN_ID);
    }

    /**
     * Stays null until start() runs.
     */
    AlarmReceiver getAlarmReceiver() {
        return alarmReceiver;
    }


    private static class InstanceHolder {
        private static final Engine instance = new Engine();
    }
}
