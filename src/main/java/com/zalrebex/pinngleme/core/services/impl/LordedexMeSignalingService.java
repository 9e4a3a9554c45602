/*
 * Keeps a signalling registration to the RTMP server alive, and turns the native wrapper's RTMP
 * events into call-session changes, call-history records and broadcasts. start() creates a
 * main-looper Handler and three worker threads. EventTimeOutThread owns the connect loop
 * (startRtmp1), which picks ports, waits on mRegSession's state and backs off. WakeFromPushThread
 * and AlarmThread probe the link by comparing the wrapper's last-packet time and, when it fails,
 * wake the connect loop. MySignallingCallback, registered in the constructor, moves mRegSession
 * through TCPCONNECTED, CONNECTED and TERMINATED, and the threads poll that state. stop() only
 * acts after start() and tears the threads down again.
 */
package com.zalrebex.pinngleme.core.services.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.MessageEvent;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.RtmpEvent;
import com.zalrebex.pinngleme.core.RtmpEventType;
import com.zalrebex.pinngleme.core.SynchronizationManager;
import com.zalrebex.pinngleme.core.events.LordedexMeInviteEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeInviteEventTypes;
import com.zalrebex.pinngleme.core.events.LordedexMeRegistrationEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeRegistrationEventTypes;
import com.zalrebex.pinngleme.core.events.LordedexMeToastEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeToastEventTypes;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecentStatus;
import com.zalrebex.pinngleme.core.services.ILordedexMeRecentService;
import com.zalrebex.pinngleme.core.services.ILordedexMeSignalingService;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.signal.LordedexMeInviteSession;
import com.zalrebex.pinngleme.core.signal.LordedexMeRegistrationSession;
import com.zalrebex.pinngleme.core.signal.LordedexMeSignallingSession;
import com.zalrebex.pinngleme.core.utils.NetUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeBroadcastUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMePredicate;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.zalrebex.pinngleme.core.wrapper.CallSession;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;
import com.zalrebex.pinngleme.core.wrapper.RtmpCallback;
import com.zalrebex.pinngleme.core.wrapper.RtmpMediaType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance, reached through getInstance(). The public interface methods mostly forward
 * to the worker threads. Each thread class parks on its own monitor, so waking a thread always
 * means calling one of its methods that notifies that object. State shared between callers, the
 * threads and the RTMP callback lives in the fields below.
 */
public class LordedexMeSignalingService extends LordedexMeBaseService implements ILordedexMeSignalingService {

    private static final String TAG = LordedexMeSignalingService.class.getSimpleName();
    /**
     * Starting back-off between failed connect attempts, and the value that
     * resetRtmpReconnectInterval() restores after a push wake or a background-mode change.
     */
    private static final long RTMP_RECONNECT_DEFAULT_INTERVAL = 3000;
    /**
     * Doubling in startRtmp1 stops once the interval is no longer below this value. Trace from
     * 3000: 6000, 12000, 24000, 48000, 96000, 192000, 384000, then 768000. Because 768000 is not
     * below 720000, no further doubling happens.
     */
    private static final long RTMP_RECONNECT_MAX_INTERVAL = 720000; //'12 min'
    /**
     * Set to CONNECTED by the registration-success event. The next startRtmp1 in the foreground
     * sets it back to NONE and restarts the first check phase. This means only the first attempt
     * after a lost registration moves lastCheckTimeMillis.
     */
    private static LordedexMeSignallingSession.ConnectionState lastConnectionState = LordedexMeSignallingSession.ConnectionState.NONE;
    /**
     * Current wait after a failed attempt; it grows only while in background. It is volatile
     * because it is reset from caller threads while the connect thread reads and doubles it.
     */
    private static volatile long RTMP_RECONNECT_INTERVAL = RTMP_RECONNECT_DEFAULT_INTERVAL;
    /**
     * Length in ms of the first check window, measured from lastCheckTimeMillis.
     * isFirstCheckPhaseActual and getFirstCheckPhaseActualDuration both use this window.
     */
    private static final long FIRST_CHECK_PHASE = 7000;
    /**
     * Extra ms added on top of whatever is left of the first window to give the second window's
     * remaining length.
     */
    private static final long SECOND_CHECK_PHASE = 5000;
    /**
     * Created once in the constructor and never replaced. Its ConnectionState is the value the
     * callback writes and all three threads poll.
     */
    private final LordedexMeRegistrationSession mRegSession;
    /**
     * Replaced by the server's flag on every registration success, through
     * AlarmThread.setEnabledInBackgroundMode. It picks the EventTimeOutThread timeouts, and it
     * decides whether the threads park instead of pinging while the app is in background.
     */
    private boolean socketEnabledInBackgroundMode = true;
    /**
     * start()/stop() guards. The RTMP callback drops every event unless mStarted is true and
     * mStopping is false.
     */
    protected boolean mStarted = false;
    protected boolean mStarting = false;
    protected boolean mStopping = false;
    /**
     * The connect-loop thread. It is non-null between start() and stop(), and the other two
     * threads hold a reference to it.
     */
    EventTimeOutThread connectionCheckThread;
    /**
     * Handler bound to the main looper. It turns the connect loop's empty messages into
     * registration broadcasts on the main thread.
     */
    private Handler mHandler;
    /**
     * Start of the current first check phase. start(), updateLastCheckTimeMillis and startRtmp1
     * refresh it.
     */
    private long lastCheckTimeMillis = new Date().getTime();
    /**
     * Last mode passed to setBackgroundMode. sendBkgModeToServer() and startRtmp1 read it.
     */
    private boolean onBackground = true;
    /**
     * Values checkABCCountry compares against. They are filled once by the static initialiser.
     */
    static List<String> abcCodes = new ArrayList<String>();
    WakeFromPushThread wakeFromPushThread;
    AlarmThread alarmThread;

    /**
     * Initialization-on-demand holder: the JVM creates the instance the first time InstanceHolder
     * is loaded, and class initialisation makes that creation happen once.
     */
    public static LordedexMeSignalingService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The callback is installed before any registration is attempted, so the first RTMP event
     * already reaches this instance. The port order here fixes which port getNextPort hands out
     * first after a success.
     */
    public LordedexMeSignalingService() {
        portList.add(5223);
        portList.add(443);
        LordedexMeWrapper.setRtmpCallBack(new MySignallingCallback(this));
        mRegSession = new LordedexMeRegistrationSession();
    }

    /**
     * portListLen must equal the number of ports added in the constructor, because getNextPort
     * wraps the index at that count.
     */
    final ArrayList<Integer> portList = new ArrayList<Integer>();
    final int portListLen = 2;
    private int portListIndex = 0;

    /**
     * Chooses the port for the next connect attempt. When setABCconnection is set, port 80 is
     * always used. After a successful attempt it returns to index 0. Otherwise it advances and
     * wraps. Example with lastPortWasSuccessful false from the start: index 0 becomes 1 and 443 is
     * returned; the next failure makes the index 2, which equals portListLen, so it wraps to 0 and
     * 5223 is returned.
     */
    private int getNextPort() {
        if (setABCconnection) {
            return 80;
        }

        if (lastPortWasSuccessful) {
            portListIndex = 0;
            return portList.get(portListIndex);
        }

        portListIndex++;

        if (portListIndex == portListLen) {
            portListIndex = 0;
        }


        return portList.get(portListIndex);
    }


    public boolean isABCconnection() {
        return setABCconnection;
    }

    /**
     * Written after every attempt in startRtmp1. wakeFromPush() also forces it true, so the
     * attempt after a push wake starts again from the first port.
     */
    private boolean lastPortWasSuccessful = false;

    /**
     * Reassigned only when a TCP connection came up but registration did not finish. Once true,
     * getNextPort answers 80 for every later attempt until it is reassigned.
     */
    private boolean setABCconnection = false;

    /**
     * Wall-clock time of the last RTMP_STATUS_EVENT_TCPCONNECTED, written by the callback.
     */
    private long tcpConnectTime = 0;

    /**
     * Gives a half-registered connection extra time that grows with how slowly TCP connected.
     * delta is the time from attempt start to TCP connect. Example: start 1000, tcpConnectTime
     * 4500 gives delta 3500, which is above 3000, so 8000 ms is returned. A negative delta, which
     * happens when tcpConnectTime is left over from an earlier attempt, gives 0.
     */
    private long calculateWaitByTcpTime(long start) {
        long delta = tcpConnectTime - start;
        if (delta < 0) {
            return 0;
        }

        if (delta > 8000) {
            return 30000;
        }

        if (delta > 5000) {
            return 16000;
        }

        if (delta > 3000) {
            return 8000;
        }

        if (delta > 1500) {
            return 6000;
        }

        return 3000;
    }

    /**
     * Reads the stored value and answers whether it is one of abcCodes, by exact string equality.
     * A null or empty value returns false without logging. The Boolean result is never null, so
     * unboxing it in startRtmp1 is safe.
     */
    private Boolean checkABCCountry() {
        String ABCCodes = getConfigurationService().getString("IDENTITY_ZIP_CODE.com.beint.lordedex.core.c.b", "");
        if (LordedexMeStringUtils.isNullOrEmpty(ABCCodes)) {
            return false;
        }

        Boolean res = abcCodes.contains(ABCCodes);
        LordedexMeLog.i(TAG, "checking ABC connection mode = " + res);
        return res;
    }

    @Override
    public int getLastPortIndex() {
        return portListIndex;
    }

    static {
        // Fixed list filled once when the class loads. checkABCCountry compares the whole
        // configured value against each entry as an exact string.
        abcCodes.add("20");
        abcCodes.add("92");
        abcCodes.add("93");
        abcCodes.add("94");
        abcCodes.add("212");
        abcCodes.add("222");
        abcCodes.add("223");
        abcCodes.add("225");
        abcCodes.add("226");
        abcCodes.add("227");
        abcCodes.add("228");
        abcCodes.add("229");
        abcCodes.add("234");
        abcCodes.add("236");
        abcCodes.add("241");
        abcCodes.add("966");
        abcCodes.add("971");
    }

    /**
     * Restores the 3000 ms back-off. Called from setBackgroundMode and
     * EventTimeOutThread.wakeFromPush, so each of those starts retrying quickly again.
     */
    public static void resetRtmpReconnectInterval() {
        RTMP_RECONNECT_INTERVAL = RTMP_RECONNECT_DEFAULT_INTERVAL;
    }

    /**
     * Starts the service once. Calls made while starting or started change nothing and still
     * return true. It broadcasts an in-progress registration event and restarts the first check
     * phase. It then starts the connect thread before the two probe threads, because both of them
     * take the connect thread as their target.
     */
    @Override
    public boolean start() {
        LordedexMeLog.i(TAG, "start()");
        if (!mStarted && !mStarting) {
            mStarting = true;
            LordedexMeLog.i(TAG, "starting...");
            broadcastRegistrationEvent(new LordedexMeRegistrationEventArgs(LordedexMeRegistrationEventTypes.REGISTRATION_INPROGRESS, (short) 1, "Trying to login"));
            // Restarting the check window here means isFirstCheckPhaseActual reports true for the
            // first 7000 ms after start().
            lastCheckTimeMillis = new Date().getTime();
            LordedexMeLog.i(TAG, "CHECK_PHASE start() lastCheckTimeMillis = " + lastCheckTimeMillis);
            if (mHandler == null) {
                createHandler();
            }
            if (mHandler == null) {
                Looper.prepare();
                createHandler();
                Looper.loop();
            }
            // Each start() builds fresh thread objects. Thread instances cannot be started twice,
            // and stop() drops the references to the old ones.
            connectionCheckThread = new EventTimeOutThread(mHandler);
            connectionCheckThread.start();
            wakeFromPushThread = new WakeFromPushThread(connectionCheckThread);
            wakeFromPushThread.start();
            alarmThread = new AlarmThread(connectionCheckThread);
            alarmThread.start();
            // mStarting is cleared only after all three threads run. A second start() issued
            // meanwhile sees mStarting and does nothing.
            mStarting = false;
            mStarted = true;
        }
        return true;
    }

    @Override
    public void setBackgroundMode(boolean backgroundMode) {
        this.onBackground = backgroundMode;
        LordedexMeLog.i(TAG, "setBackgroundMode");
        resetRtmpReconnectInterval();
        if (connectionCheckThread != null) {
            connectionCheckThread.setBackgroundMode(backgroundMode);
        }
        if (alarmThread != null) {
            alarmThread.setBackgroundMode(backgroundMode);
        }
    }


    @Override
    public void sendBkgModeToServer() {
        sendBkgModeToServer(onBackground);
    }


    @Override
    public void sendBkgModeToServer(final boolean backgroundMode) {
        LordedexMeApplication.getInstance().getExecutorLinks().submit(new Runnable() {
            @Override
            public void run() {
                if (LordedexMeWrapper.isConnected() > 0) {

                    LordedexMeLog.i(TAG, "!!!!!SET APP STATE " + backgroundMode);
                    LordedexMeWrapper.setAppState(backgroundMode);
                }
            }
        });
    }

    @Override
    public void networkChange() {
        if (connectionCheckThread != null) {
            connectionCheckThread.networkChange();
        }
        LordedexMeLog.i(TAG, "networkChange()");
    }

    @Override
    public void reconnect() {
        if (connectionCheckThread != null) {
            connectionCheckThread.reconnect();
        }
        LordedexMeLog.i(TAG, "networkChange()");
    }

    @Override
    public void wakeFromPush() {
        LordedexMeLog.i(TAG, "wakeFromPush()");
        lastPortWasSuccessful = true;
        if (wakeFromPushThread != null) {
            wakeFromPushThread.wakeFromPush();
        }
        if (alarmThread != null) {
            connectionCheckThread.wakeFromPush = true;
            alarmThread.resumeThread();
        }
    }

    private void createHandler() {
        // Bound to the main looper, so registration broadcasts always go out from the main thread.
        // startRtmp1 sends what 1 before each attempt, which gives "Trying to login". It sends
        // what 0 when offline; 0 and any other value give "Connection lost".
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    broadcastRegistrationEvent(new LordedexMeRegistrationEventArgs(LordedexMeRegistrationEventTypes.REGISTRATION_INPROGRESS, (short) 1, "Trying to login"));
                } else {
                    broadcastRegistrationEvent(new LordedexMeRegistrationEventArgs(LordedexMeRegistrationEventTypes.CONNECTION_NOK, (short) 1, "Connection lost"));
                }
            }
        };
    }

    @Override
    public boolean stop() {
        LordedexMeLog.i(TAG, "stop()");
        if (mStarted && !mStopping) {
            mStopping = true;
            LordedexMeLog.d(TAG, "stopping...");
            if (connectionCheckThread != null) {
                wakeFromPushThread.stopThread();
                wakeFromPushThread = null;
                connectionCheckThread.stopThread();
                alarmThread.stopThread();
                alarmThread = null;
                try {
                    // Blocks the caller until the connect thread leaves run(). stopThread's notify
                    // releases any wait it is in, and the started checks end its loops.
                    connectionCheckThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                connectionCheckThread = null;
            } else {
                unRegister(true);
            }

            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mHandler = null;
            mStopping = false;
            mStarted = false;
        }
        return true;
    }

    @Override
    public boolean isRegistered() {
        // True only when the registration session itself reports connected; the wrapper's socket
        // state is not consulted.
        return mRegSession != null && mRegSession.isConnected();
    }

    public LordedexMeSignallingSession.ConnectionState getRegistrationState() {
        // Polled by the connect loop after every attempt to decide whether to retry.
        if (mRegSession != null) {
            return mRegSession.getConnectionState();
        } else {
            return LordedexMeSignallingSession.ConnectionState.NONE;
        }
    }

    /**
     * Sends one registration request using stored host, credentials and device data. It returns
     * false offline or when mRegSession.start refuses. True only means the request was issued;
     * CONNECTED arrives later through the callback, and startRtmp1 waits for that.
     */
    public boolean startRtmp(boolean backgroundMode, int port) {
        if (!LordedexMeApplication.isNetworkConnected()) {
            return false;
        }
        LordedexMeLog.d(TAG, "prepare()");
        LordedexMeLog.i(TAG, "startRtmp bgMode=" + backgroundMode);

        String sipHost = getConfigurationService().getString("SIP_HOST.com.beint.lordedex.core.c.b", "");
        String username = getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", "");
        String password = getConfigurationService().getString("IDENTITY_PASSWORD.com.beint.lordedex.core.c.b", "pn123456");
        // A device id is created once and stored, so later registrations reuse the same UDID.
        String uid = getConfigurationService().getString("PHONE_UDID.com.beint.lordedex.core.c.b", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            getConfigurationService().putString("PHONE_UDID.com.beint.lordedex.core.c.b", uid, true);
        }
        // Screen size falls back to 480x640 when nothing has been stored.
        int sw = getConfigurationService().getInt("SCREEN_REAL_WIDHTcom.beint.lordedex.core.c.b", 480);
        int sh = getConfigurationService().getInt("SCREEN_REAL_HEIGHTcom.beint.lordedex.core.c.b", 640);

        String rtmpHost = getConfigurationService().getString("RTMP_HOST_v330.com.beint.lordedex.core.c.b", null);
        LordedexMeLog.i(TAG, "!!!!!rtmpHost before " + rtmpHost);

        // On first use the default host is stored and then read back, so every later call reads
        // the same value from configuration.
        if (rtmpHost == null) {
            getConfigurationService().putString("RTMP_HOST_v330.com.beint.lordedex.core.c.b", LordedexMeConstants.DEFAULT_XMPP_HOST, true);
            rtmpHost = getConfigurationService().getString("RTMP_HOST_v330.com.beint.lordedex.core.c.b", LordedexMeConstants.DEFAULT_XMPP_HOST);
        }
        LordedexMeLog.i(TAG, "!!!!!rtmpHost=" + rtmpHost);
        // User choices in storage win. When storage has no value, configuration provides the
        // default, and after that the built-in constant.
        boolean isJoinNotify = LordedexMeEngine.getInstance().getStorageService().getBooleanSetting(LordedexMeConstants.JOIN_PUSH, LordedexMeEngine.getInstance().getConfigurationService().getBoolean(LordedexMeConstants.JOIN_PUSH, LordedexMeConstants.IS_NOTIFY_WHO_JOINS));
        boolean showOnline = LordedexMeEngine.getInstance().getStorageService().getBooleanSetting("SHOW_ONLINE_STATUS", getConfigurationService().getBoolean("SHOW_ONLINE_STATUS", true));
        if (!mRegSession.start(rtmpHost, port, uid, sipHost, username, password, "", sw, sh, showOnline, isJoinNotify, backgroundMode)) {
            LordedexMeLog.e(TAG, "!!!!!Failed to send Prepare request");
            return false;
        }
        return true;
    }


    /**
     * screenOn is passed through unchanged. The connect thread passes false when it parks in
     * background and true when its loop ends.
     */
    public boolean unRegister(boolean screenOn) {
        return mRegSession.unregister(screenOn);
    }

    /**
     * Sends the same intent both as a system broadcast and through the in-process
     * NotificationCenter, so receivers and in-app observers both see it.
     */
    private void broadcastRegistrationEvent(LordedexMeRegistrationEventArgs args) {
        Intent intent = new Intent("com.zalrebex.lordedex.ACTION_REGISTRATION_CHANGED");
        intent.putExtra(LordedexMeRegistrationEventArgs.EXTRA_EMBEDDED, args);
        LordedexMeApplication.getContext().sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.ACTION_REGISTRATION_EVENT, intent);
    }

    /**
     * Invite events go to listeners only when the application reports an invite receiver
     * registered. Otherwise the args are handed to the native listener to start the wake-up
     * activity, and nothing is broadcast. sipCode is always 0 here.
     */
    private void broadcastInviteEvent(LordedexMeInviteEventArgs args) {
        Intent intent = new Intent("com.zalrebex.lordedex.ACTION_INVITE_EVENT");
        intent.putExtra(LordedexMeInviteEventArgs.EXTRA_EMBEDDED, args);
        intent.putExtra("sipCode", 0);
        if (LordedexMeApplication.isInviteReceiverRegistered()) {
            LordedexMeLog.d("broadcastInviteEvent", "Native Service is runing");
            LordedexMeLog.i("NATIVE_SERVICE_LOG", "Native Service is runing");
            LordedexMeApplication.getContext().sendBroadcast(intent);
            NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.ACTION_INVITE_EVENT, intent);
        } else {
            LordedexMeLog.d("broadcastInviteEvent", "preper to start WakeUpActivity");
            LordedexMeLog.i("NATIVE_SERVICE_LOG", "preper to start WakeUpActivity");
            LordedexMeApplication.getNativeListener().startWakeUpActivity(args);
        }
    }

    /**
     * Toast args are stored under the registration args' extra key, so receivers must read them
     * with that key.
     */
    private void broadcastUIToastEvent(LordedexMeToastEventArgs args) {
        Intent intent = new Intent(LordedexMeToastEventArgs.ACTION_TOAST_EVENT);
        intent.putExtra(LordedexMeRegistrationEventArgs.EXTRA_EMBEDDED, args);
        LordedexMeApplication.getContext().sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.ACTION_TOAST_EVENT, intent);
    }

    /**
     * Starts a one-shot probe thread aimed at the current connect thread. Each call creates a new
     * thread.
     */
    private void checkConnectionCallFailed() {
        new CallFailedConnectionCheckThread(connectionCheckThread).start();
    }

    /**
     * Clears the messaging service's three conference member lists. Every call-ending event
     * handled below calls this.
     */
    private static void cleareConferenceList() {
        LordedexMeEngine.getInstance().getMessagingService().clearJoinedMemberlist();
        LordedexMeEngine.getInstance().getMessagingService().clearLiveMemberlist();
        LordedexMeEngine.getInstance().getMessagingService().clearMembersLIst();
    }

    /**
     * Sent only as a system broadcast. Unlike the other broadcasts, nothing is posted to
     * NotificationCenter.
     */
    private void broadcastUIEvent(byte[] activeUsers) {
        Intent intent = new Intent("com.zalrebex.lordedex.ACTIVE_USERS_UI_BRODCAST");
        intent.putExtra("com.zalrebex.lordedex.ACTIVE_USERS_ARRAY_LIST", activeUsers);
        LordedexMeApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Group-call numbers (any containing "gid") are cut to the second "/"-separated part; for
     * example "gid/abc/x" becomes "abc". A null recent returns true with no effect. Otherwise it
     * returns whether addRecent accepted the record, and broadcasts the list update and badge only
     * then. On false, callers fall back to updateRecentHistory.
     */
    public boolean addCallToHistory(LordedexMeRecent recent) {
        if (recent != null) {
            if (recent.getDisplayNumber().contains("gid")) {
                String[] parts = recent.getDisplayNumber().split("/");
                if (parts.length > 1) {
                    recent.setDisplayNumber(parts[1]);
                    recent.setConfCallJid(parts[1]);
                }
            }
            if (LordedexMeEngine.getInstance().getRecentService().addRecent(recent, true)) {
                Intent intent = new Intent(new Intent("com.zalrebex.lordedex.UPDATE_RECENT_LIST_UI_KEY"));
                intent.putExtra("UPDATED_RECENT_CALL_OBJECT", recent);
                LordedexMeApplication.getContext().sendBroadcast(intent);
                NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.UPDATE_RECENT_LIST_UI_KEY, intent);
                LordedexMeBroadcastUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_RECENT_BADGE, "com.zalrebex.lordedex.ScreenRecent.badge", null);
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Same "gid" cut as addCallToHistory, but it always writes through storage and always
     * broadcasts. The static isOutgoingConferanceCall flag is read and cleared here, so it
     * relabels at most one update as OUTGOING.
     */
    private void updateRecentHistory(LordedexMeRecent recent) {
        if (recent != null) {
            if (recent.getDisplayNumber().contains("gid")) {
                String[] parts = recent.getDisplayNumber().split("/");
                if (parts.length > 1) {
                    recent.setDisplayNumber(parts[1]);
                    recent.setConfCallJid(parts[1]);
                }
            }
            if (LordedexMeMessagingService.isOutgoingConferanceCall) {
                LordedexMeMessagingService.isOutgoingConferanceCall = false;
                recent.setStatus(LordedexMeRecentStatus.OUTGOING);
            }
            LordedexMeEngine.getInstance().getStorageService().updateRecent(recent);
            Intent intent = new Intent(new Intent("com.zalrebex.lordedex.UPDATE_RECENT_LIST_UI_KEY"));
            intent.putExtra("UPDATED_RECENT_CALL_OBJECT", recent);
            LordedexMeApplication.getContext().sendBroadcast(intent);
            NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.UPDATE_RECENT_LIST_UI_KEY, intent);
            LordedexMeBroadcastUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_RECENT_BADGE, "com.zalrebex.lordedex.ScreenRecent.badge", null);
        }
    }

    /**
     * The session must be non-null. The channel jid is always copied. Number fields are
     * overwritten from the session only when a conversation for that channel exists. Broadcasts go
     * out only when addRecent accepts the record.
     */
    private void addCallToHistoryForChannel(LordedexMeAVSession session, LordedexMeRecent recent) {
        if (recent != null) {
            recent.setChannelJid(session.getChannelJid());
            if (getStorageService().getConversationItemByChat(session.getChannelJid()) != null) {
                recent.setChannelJid(session.getChannelJid());
                recent.setChannelNumber(session.getDialNumber());
                recent.setDisplayNumber(session.getContactNumber());
            }
            if (LordedexMeEngine.getInstance().getRecentService().addRecent(recent, true)) {
                Intent intent = new Intent(new Intent("com.zalrebex.lordedex.UPDATE_RECENT_LIST_UI_KEY"));
                intent.putExtra("UPDATED_RECENT_CALL_OBJECT", recent);
                LordedexMeApplication.getContext().sendBroadcast(intent);
                NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.UPDATE_RECENT_LIST_UI_KEY, intent);
                LordedexMeBroadcastUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_RECENT_BADGE, "com.zalrebex.lordedex.ScreenRecent.badge", null);
            }
        }
    }

    @Override
    public LordedexMeSignallingSession.ConnectionState getConnectionState() {
        return mRegSession.getConnectionState();
    }

    @Override
    public void updateLastCheckTimeMillis(boolean backgroundMode) {
        if (!isRegistered() && !backgroundMode) {
            lastCheckTimeMillis = new Date().getTime();
            LordedexMeLog.i(TAG, "CHECK_PHASE setBackgroundMode lastCheckTimeMillis = " + lastCheckTimeMillis);
        }
    }

    @Override
    public boolean isFirstCheckPhaseActual() {
        return new Date().getTime() - lastCheckTimeMillis < FIRST_CHECK_PHASE;
    }

    @Override
    public long getFirstCheckPhaseActualDuration() {
        long actualDuration = lastCheckTimeMillis + FIRST_CHECK_PHASE - new Date().getTime();
        LordedexMeLog.i(TAG, "CHECK_PHASE actualDuration = " + actualDuration);
        return actualDuration <= 0 || actualDuration > FIRST_CHECK_PHASE ? 1 : actualDuration;
    }

    @Override
    public long getSecondCheckPhaseActualDuration() {
        return getFirstCheckPhaseActualDuration() + SECOND_CHECK_PHASE;
    }

    @Override
    public void tryToSendPing() {
        LordedexMeLog.i(TAG, "ALARM RECEIVER tryToSendPing()");
        if (alarmThread != null) {
            alarmThread.resumeThread();
        }
    }

    @Override
    public long getFirstCheckPhaseDuration() {
        return FIRST_CHECK_PHASE;
    }

    @Override
    public long getSecondCheckPhaseDuration() {
        return SECOND_CHECK_PHASE;
    }

    @Override
    public boolean isSecondCheckPhaseActual() {
        return true;
    }

    /**
     * One-shot probe started after a call closed with a result. If registered and a ping went out,
     * it waits 4000 ms and checks whether any packet arrived. A reply closes the connecting toast;
     * no reply, or no ping, triggers the connect thread's push-wake path.
     */
    class CallFailedConnectionCheckThread extends Thread {

        private EventTimeOutThread eventTimeOutThread;
        private static final long WAITING_TIMEOUT = 4000;

        public CallFailedConnectionCheckThread(EventTimeOutThread eventTimeOutThread) {
            super("CallFailedConnectionCheckThread");
            this.eventTimeOutThread = eventTimeOutThread;
            LordedexMeLog.i(TAG, "CFCCThread CallFailedConnectionCheckThread()  isConnected=" + LordedexMeWrapper.isConnected());
        }

        @Override
        public void run() {
            LordedexMeLog.d(TAG, "==========================Starting CFCCThread  =========================");
            try {
                LordedexMeLog.i(TAG, "CFCCThread run() pauseThread() isConnected=" + LordedexMeWrapper.isConnected());
                // InterruptedException from the timed wait only ends the probe; nothing is
                // retried.
                tryToSendPing();
            } catch (InterruptedException e) {
                LordedexMeLog.e(TAG, e.getMessage(), e);
            }
            LordedexMeLog.d(TAG, "==========================Stop CFCCThread =========================");
        }

        private void tryToSendPing() throws InterruptedException {
            LordedexMeLog.i(TAG, "CFCCThread tryToSendPing sendPing()  isConnected=" + LordedexMeWrapper.isConnected());
            sendPing();
        }

        private void sendPing() throws InterruptedException {
            LordedexMeLog.i(TAG, "CFCCThread sendPing()  isConnected=" + LordedexMeWrapper.isConnected());
            // isPingSent is asked only when registered, because of the && short-circuit.
            // Unregistered, or a ping that could not be sent, goes straight to the wake path.
            if (LordedexMeSignalingService.this.isRegistered() && LordedexMeWrapper.isPingSent()) {
                pingSent();
            } else {
                LordedexMeLog.i(TAG, "CFCCThread sendPing tryToWakeFromPush() isConnected=" + LordedexMeWrapper.isConnected());
                tryToWakeFromPush();
            }
        }

        private void pingSent() throws InterruptedException {
            LordedexMeLog.i(TAG, "CFCCThread pingSent isConnected=" + LordedexMeWrapper.isConnected());
            // A packet in the 4000 ms window counts as proof the link works; the packet does not
            // have to be the ping reply.
            if (!pingReceived()) {
                LordedexMeLog.i(TAG, "CFCCThread pingSent tryToWakeFromPush() isConnected=" + LordedexMeWrapper.isConnected());
                tryToWakeFromPush();
            } else {
                LordedexMeSignalingService.this.broadcastUIToastEvent(new LordedexMeToastEventArgs(LordedexMeToastEventTypes.CLOSE_CONNECTING_TOAST));
            }
        }

        private void tryToWakeFromPush() {
            // Triggers the connect thread's push-wake path: back-off is reset, the state becomes
            // CONNECTING and the thread is woken so its loop reconnects immediately.
            LordedexMeLog.i(TAG, "CFCCThread tryToWakeFromPush() isConnected=" + LordedexMeWrapper.isConnected());
            eventTimeOutThread.wakeFromPush();
        }

        private boolean pingReceived() throws InterruptedException {
            // Packet time is sampled before and after a timed wait on this thread object. The
            // result is true only if the wrapper's last-packet time moved forward during the wait.
            long lastPacketReceivedBeforeWait = LordedexMeWrapper.getLastPacketTime();
            LordedexMeLog.i(TAG, "CFCCThread pingReceived() lastPacketReceivedBeforeWait =" + lastPacketReceivedBeforeWait + " isConnected=" + LordedexMeWrapper.isConnected());
            synchronized (this) {
                this.wait(WAITING_TIMEOUT);
            }
            long lastPacketReceivedAfterWait = LordedexMeWrapper.getLastPacketTime();
            LordedexMeLog.i(TAG, "CFCCThread pingReceived() lastPacketReceivedAfterWait =" + lastPacketReceivedAfterWait + " isConnected=" + LordedexMeWrapper.isConnected());
            return lastPacketReceivedAfterWait > lastPacketReceivedBeforeWait;
        }
    }

    /**
     * Watchdog unparked by alarms (tryToSendPing), push wakes and registration success. Each pass
     * reconnects when the link is stale (no packet for 120000 ms) or not CONNECTED; otherwise it
     * parks again until the next resume.
     */
    class AlarmThread extends Thread {
        /**
         * Wait in ms for a ping reply in pingReceived.
         */
        private static final long WAITING_TIMEOUT = 1000;
        /**
         * Longest gap in ms since the last packet that is still treated as a live link.
         */
        private static final long XMPP_LAST_PACKET_TIMEOUT = 120000;
        /**
         * Ping retries allowed in pingSent before it falls back to reconnecting.
         */
        private static final int NUMBER_OF_TRIES_LIMIT = 2;
        private EventTimeOutThread eventTimeOutThread;
        /**
         * started is set in start() and cleared in stopThread(). paused is set by pauseThread()
         * and cleared by resumeThread(); run() waits while it is true.
         */
        private boolean started = false;
        private boolean backgroundState = true;
        private boolean paused = false;


        public AlarmThread(EventTimeOutThread eventTimeOutThread) {
            super("AlarmThread");
            this.eventTimeOutThread = eventTimeOutThread;
            LordedexMeLog.i(TAG, "Socket AThread()  background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
        }

        @Override
        public void run() {
            LordedexMeLog.d(TAG, "==========================Starting AlarmThread check Thread =========================");

            try {
                // Before the first registration it parks at once. The registration-success event's
                // resumeThread() is what first lets the loop do a check.
                if (mRegSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.CONNECTED) {
                    LordedexMeLog.i(TAG, "AThread run() pauseThread()  background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                    pauseThread();
                }
                backgroundState = LordedexMeEngine.getInstance().isBackGroundMode();
                while (started) {
                    // paused is tested again under the monitor, so a resumeThread() landing
                    // between the first test and wait() is not lost.
                    if (paused) {
                        synchronized (this) {
                            LordedexMeLog.i(TAG, "AThread run() wait()  background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                            if (paused) {
                                this.wait();
                            }
                        }
                    }
                    // With the server-disabled background socket and the app in background, it
                    // parks without timeout until notified, for example by resumeThread,
                    // setBackgroundMode or stopThread.
                    if (!socketEnabledInBackgroundMode && LordedexMeApplication.isAppInBackground()) {
                        synchronized (this) {
                            LordedexMeLog.i(TAG, "AThread APPLICATION IS IN BACKGROUND AND SOCKET IS DISABLED IN BACKGROUND NO ALARM!!!!!!");
                            this.wait();
                        }
                    }
                    // Example: last packet 130000 ms ago is more than 120000, so it reconnects
                    // even though the state says CONNECTED. A gap of 60000 ms with CONNECTED just
                    // parks the thread.
                    long deltaTime = System.currentTimeMillis() - LordedexMeWrapper.getLastPacketTime();
                    if (deltaTime > XMPP_LAST_PACKET_TIMEOUT
                            || mRegSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.CONNECTED) {
                        tryToReconnect();
                    } else {
                        LordedexMeLog.i(TAG, "AThread pauseThread() delta < 120 sec");
                        pauseThread();
                    }
                }
            } catch (InterruptedException e) {
                LordedexMeLog.e(TAG, e.getMessage(), e);
            }
            LordedexMeLog.d(TAG, "==========================Stop AThread check Thread =========================");
        }

        private void tryToSendPing(int numberOfTries) throws InterruptedException {
            // The condition reduces to "foreground, or background with the socket enabled".
            // Otherwise the thread waits without timeout until notified.
            if (!backgroundState || backgroundState && socketEnabledInBackgroundMode) {
                LordedexMeLog.i(TAG, "AThread tryToSendPing sendPing(" + numberOfTries + ")  background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                sendPing(numberOfTries);
            } else {
                synchronized (this) {
                    LordedexMeLog.i(TAG, "AThread wait() notEnabledInBackgroundMode background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                    this.wait();
                }
            }
        }

        private void sendPing(final int numberOfTries) throws InterruptedException {
            // isPingSent is asked only when registered. Unregistered, or a ping that could not go
            // out, means the link is handed to the connect thread at once.
            LordedexMeLog.i(TAG, "AThread sendPing()  background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
            if (LordedexMeSignalingService.this.isRegistered() && LordedexMeWrapper.isPingSent()) {
                pingSent(numberOfTries);
            } else {
                LordedexMeLog.i(TAG, "AThread sendPing eventTimeOutThread.reconnect() background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                tryToReconnect();
            }
        }


        private void pingSent(final int numberOfTries) throws InterruptedException {
            // Both branches of the success case wait without timeout, so after a reply the thread
            // stays parked until notified. Without a reply it retries with the count raised:
            // starting from 0, probes run at counts 0, 1 and 2, and the third failure reconnects.
            LordedexMeLog.i(TAG, "AThread pingSent  background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
            if (pingReceived()) {
                synchronized (this) {
                    if (backgroundState) {
                        LordedexMeLog.i(TAG, "AThread pingSent wait(BACKGROUND_TIMEOUT) isConnected=" + LordedexMeWrapper.isConnected());
                        this.wait();
                    } else {
                        LordedexMeLog.i(TAG, "AThread pingSent wait(FOREGROUND_TIMEOUT) isConnected=" + LordedexMeWrapper.isConnected());
                        this.wait();
                    }
                }
            } else if (numberOfTries < NUMBER_OF_TRIES_LIMIT) {
                LordedexMeLog.i(TAG, "AThread pingSent if(numberOfTries < NUMBER_OF_TRIES_LIMIT) background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                tryToSendPing(numberOfTries + 1);
            } else {
                LordedexMeLog.i(TAG, "AThread pingSent eventTimeOutThread.reconnect() background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                tryToReconnect();
            }
        }

        private void tryToReconnect() {
            // Pausing after asking for a reconnect makes run() park on its next pass instead of
            // reconnecting again in a tight loop.
            LordedexMeLog.i(TAG, "AThread tryToReconnect() background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
            eventTimeOutThread.reconnect();
            pauseThread();
        }

        private boolean pingReceived() throws InterruptedException {
            // Same before/after packet-time comparison as the other probes, but with a 1000 ms
            // window.
            long lastPacketReceivedBeforeWait = LordedexMeWrapper.getLastPacketTime();
            LordedexMeLog.i(TAG, "AThread pingReceived() lastPacketReceivedBeforeWait =" + lastPacketReceivedBeforeWait + " background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
            synchronized (this) {
                this.wait(WAITING_TIMEOUT);
            }
            long lastPacketReceivedAfterWait = LordedexMeWrapper.getLastPacketTime();
            LordedexMeLog.i(TAG, "AThread pingReceived() lastPacketReceivedAfterWait =" + lastPacketReceivedAfterWait + " background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
            return lastPacketReceivedAfterWait > lastPacketReceivedBeforeWait;
        }

        public void stopThread() {
            // started is cleared before the notify, so a woken wait sees the loop condition false
            // at its next check and run() returns.
            started = false;
            LordedexMeLog.i(TAG, "AThread stopThread()");
            synchronized (this) {
                this.notify();
            }
        }

        @Override
        public synchronized void start() {
            LordedexMeLog.i(TAG, "AThread start()");
            if (!started) {
                started = true;
                super.start();
            }
        }

        public void pauseThread() {
            // Only sets the flag. The thread parks at its next loop pass, not at once.
            LordedexMeLog.i(TAG, "AThread pauseThread()");
            synchronized (this) {
                paused = true;
            }
        }

        public void resumeThread() {
            // Clearing the flag and notifying under the same monitor pairs with the re-check in
            // run(), so the resume always releases a waiting loop.
            LordedexMeLog.i(TAG, "AThread resumeThread()");
            synchronized (this) {
                paused = false;
                this.notify();
            }
        }

        public synchronized void setBackgroundMode(boolean backgroundMode) {
            // Stores the mode and forwards it to the connect thread. A running (not paused) thread
            // is notified so a wait without timeout re-evaluates. A paused thread stays parked.
            LordedexMeLog.i(TAG, "!!!!! AThread setBackgroundMode = " + backgroundMode);
            this.backgroundState = backgroundMode;
            eventTimeOutThread.setBackgroundMode(backgroundMode);
            if (!paused) {
                notify();
            }
        }

        public synchronized void setEnabledInBackgroundMode(boolean enabledInBackgroundMode) {
            // Writes the outer service's flag, so all three threads and the timeout choice see the
            // server's setting.
            LordedexMeLog.i(TAG, "!!!!! AThread setEnabledInBackgroundMode = " + enabledInBackgroundMode);
            socketEnabledInBackgroundMode = enabledInBackgroundMode;
        }
    }

    /**
     * Probe thread that is paused except right after a push wake. Each wakeFromPush() lets it run
     * one check. A confirmed reply pauses it again. An unregistered state, or the server-disabled
     * background socket with no calls, hands the link to the connect thread's push-wake path and
     * pauses.
     */
    class WakeFromPushThread extends Thread {

        private EventTimeOutThread eventTimeOutThread;
        private boolean started = false;
        private boolean paused = false;
        private static final long WAITING_TIMEOUT = 4000;


        public WakeFromPushThread(EventTimeOutThread eventTimeOutThread) {
            super("WakeFromPushThread");
            this.eventTimeOutThread = eventTimeOutThread;
            LordedexMeLog.i(TAG, "WFPThread WakeFromPushThread()  isConnected=" + LordedexMeWrapper.isConnected());
        }

        @Override
        public void run() {
            LordedexMeLog.d(TAG, "==========================Starting WFPThread  =========================");
            try {
                LordedexMeLog.i(TAG, "WFPThread run() pauseThread() isConnected=" + LordedexMeWrapper.isConnected());
                // Starts paused, so no probe runs until the first push wake.
                pauseThread();
                while (started) {
                    if (paused) {
                        synchronized (this) {
                            if (paused) {
                                LordedexMeLog.i(TAG, "WFPThread run() wait() isConnected=" + LordedexMeWrapper.isConnected());
                                this.wait();
                            }
                        }
                    }
                    LordedexMeLog.i(TAG, "WFPThread check Thread isConnected=" + LordedexMeWrapper.isConnected());
                    // started is checked again after the wait because stopThread()'s notify also
                    // wakes this loop.
                    if (started) {
                        tryToSendPing();
                    }
                }
            } catch (InterruptedException e) {
                LordedexMeLog.e(TAG, e.getMessage(), e);
            }
            LordedexMeLog.d(TAG, "==========================Stop WFPThread =========================");
        }

        private void tryToSendPing() throws InterruptedException {
            LordedexMeLog.i(TAG, "WFPThread tryToSendPing sendPing()  isConnected=" + LordedexMeWrapper.isConnected());
            sendPing();
        }

        private void sendPing() throws InterruptedException {
            LordedexMeLog.i(TAG, "WFPThread sendPing()  isConnected=" + LordedexMeWrapper.isConnected());

            // With the server-disabled background socket and no AV sessions (getSize not above 0),
            // no ping is tried and the connect thread is woken directly.
            if (!socketEnabledInBackgroundMode && LordedexMeAVSession.getSize() <= 0) {
                LordedexMeLog.i(TAG, "WFPThread !socketEnabledInBackgroundMode tryToWakeFromPush() isConnected=" + LordedexMeWrapper.isConnected());
                tryToWakeFromPush();
            } else if (LordedexMeSignalingService.this.isRegistered() && LordedexMeWrapper.isPingSent()) {
                pingSent();
            } else {
                LordedexMeLog.i(TAG, "WFPThread sendPing tryToWakeFromPush() isConnected=" + LordedexMeWrapper.isConnected());
                tryToWakeFromPush();
            }
        }

        private void pingSent() throws InterruptedException {
            LordedexMeLog.i(TAG, "WFPThread pingSent isConnected=" + LordedexMeWrapper.isConnected());
            if (pingReceived()) {
                // A reply within 4000 ms means the link works, so it only pauses until the next
                // push.
                pauseThread();
            } else {
                LordedexMeLog.i(TAG, "WFPThread pingSent tryToWakeFromPush() isConnected=" + LordedexMeWrapper.isConnected());
                tryToWakeFromPush();
            }
        }

        private void tryToWakeFromPush() {
            LordedexMeLog.i(TAG, "WFPThread tryToWakeFromPush() isConnected=" + LordedexMeWrapper.isConnected());
            eventTimeOutThread.wakeFromPush();
            // Pauses after waking the connect thread, so each push wake triggers one probe and at
            // most one reconnect request.
            pauseThread();
        }

        private boolean pingReceived() throws InterruptedException {
            // Same before/after comparison of the wrapper's last-packet time, here with a 4000 ms
            // window.
            long lastPacketReceivedBeforeWait = LordedexMeWrapper.getLastPacketTime();
            LordedexMeLog.i(TAG, "WFPThread pingReceived() lastPacketReceivedBeforeWait =" + lastPacketReceivedBeforeWait + " isConnected=" + LordedexMeWrapper.isConnected());
            synchronized (this) {
                this.wait(WAITING_TIMEOUT);
            }
            long lastPacketReceivedAfterWait = LordedexMeWrapper.getLastPacketTime();
            LordedexMeLog.i(TAG, "WFPThread pingReceived() lastPacketReceivedAfterWait =" + lastPacketReceivedAfterWait + " isConnected=" + LordedexMeWrapper.isConnected());
            return lastPacketReceivedAfterWait > lastPacketReceivedBeforeWait;
        }

        public void stopThread() {
            // Clears started before notifying, so a woken thread leaves its loop instead of
            // probing.
            LordedexMeLog.i(TAG, "WFPThread stopThread()");
            started = false;
            synchronized (this) {
                this.notify();
            }
        }

        @Override
        public synchronized void start() {
            LordedexMeLog.i(TAG, "WFPThread start()");
            if (!started) {
                started = true;
                super.start();
            }
        }

        /**
         * Only marks the thread paused; run() parks at its next loop pass.
         */
        public void pauseThread() {
            LordedexMeLog.i(TAG, "WFPThread pauseThread()");
            synchronized (this) {
                paused = true;
            }
        }

        public void resumeThread() {
            // Clear and notify under one monitor, pairing with the re-check of paused in run().
            LordedexMeLog.i(TAG, "WFPThread resumeThread()");
            synchronized (this) {
                paused = false;
                this.notify();
            }
        }

        public synchronized void wakeFromPush() {
            // Synchronized on this thread; resumeThread re-enters the same monitor, which Java
            // allows.
            LordedexMeLog.i(TAG, "WFPThread wakeFromPush() isConnected=" + LordedexMeWrapper.isConnected());
            resumeThread();
        }
    }

    /**
     * Connect loop. It attempts registration whenever a push wake is pending, the state is not
     * CONNECTED, the wrapper reports no connection, or the link has been silent longer than the
     * current timeout plus 30000 ms. Between passes it waits, timed or until notified, depending
     * on the server's background-socket flag. Its end always unregisters.
     */
    class EventTimeOutThread extends Thread {
        /**
         * Timeouts in ms chosen by background state and the server's background-socket flag. The
         * enabled/background value is the longest, at 600000.
         */
        private static final long THREAD_TIMEOUT_BACKGROUND_SOCKET_DISABLED = 120000;
        private static final long THREAD_TIMEOUT_BACKGROUND_SOCKET_ENABLED = 600000;
        /**
         * Grace period added to THREAD_TIMEOUT before packet silence triggers a reconnect.
         */
        private static final long THREAD_TIMEOUT_DELTA = 30000;
        private static final long THREAD_TIMEOUT_FOREGROUND_SOCKET_DISABLED = 180000;
        private static final long THREAD_TIMEOUT_FOREGROUND_SOCKET_ENABLED = 60000;
        /**
         * Recomputed before every wait. Example: foreground with socket enabled gives 60000, so a
         * reconnect for silence needs a delta of 60000 + 30000 = 90000 ms.
         */
        private long THREAD_TIMEOUT = THREAD_TIMEOUT_FOREGROUND_SOCKET_ENABLED;
        private boolean started = false;
        /**
         * Incremented by each startRtmp1 call and reset to 0 when a pass ends CONNECTED.
         */
        private int tryingTimes = 0;
        private boolean backgroundState = true;
        /**
         * Starts true so the first loop pass connects immediately. It is cleared only after a pass
         * reaches CONNECTED.
         */
        private boolean wakeFromPush = true;
        private final Handler handler;

        public EventTimeOutThread(Handler handler) {
            super("EventTimeOutThread");
            this.handler = handler;
        }

        /**
         * First session the predicate accepts as active, or null when there is none.
         */
        private LordedexMeAVSession getActiveCall() {
            return LordedexMeAVSession.getSession(new LordedexMePredicate<LordedexMeAVSession>() {
                @Override
                public boolean apply(LordedexMeAVSession session) {
                    return session != null && session.isActive();
                }
            });
        }

        @Override
        public void run() {
            LordedexMeLog.d(TAG, "==========================Starting CCThread =========================");
            try {
                // Initial state comes from the application here. Later updates arrive through
                // setBackgroundMode.
                backgroundState = LordedexMeApplication.isAppInBackground();
                THREAD_TIMEOUT = socketEnabledInBackgroundMode
                        ? (backgroundState ? THREAD_TIMEOUT_BACKGROUND_SOCKET_ENABLED : THREAD_TIMEOUT_FOREGROUND_SOCKET_ENABLED)
                        : (backgroundState ? THREAD_TIMEOUT_BACKGROUND_SOCKET_DISABLED : THREAD_TIMEOUT_FOREGROUND_SOCKET_DISABLED);
                while (started) {
                    // The silence measure is taken once per pass, before any attempt, and the wait
                    // calculation later reuses the same value.
                    long deltaTime = System.currentTimeMillis() - LordedexMeWrapper.getLastPacketTime();
                    LordedexMeLog.i(TAG, "CCThread delta Time=" + deltaTime + " background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                    // Push-wake path: keeps calling startRtmp1 until registration reports
                    // CONNECTED. Each startRtmp1 call contains its own waits, so continue does not
                    // spin.
                    if (wakeFromPush) {
                        LordedexMeLog.i(TAG, "CCThread if (wakeFromPush) delta Time=" + deltaTime + " background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                        startRtmp1();
                        if (getRegistrationState() != LordedexMeSignallingSession.ConnectionState.CONNECTED) {
                            LordedexMeLog.i(TAG, "CCThread if (wakeFromPush) } else { delta Time=" + deltaTime + " background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                            continue;
                        }
                        LordedexMeLog.i(TAG, "CCThread if (wakeFromPush) ConnectionState.CONNECTED) delta Time=" + deltaTime + " background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                        tryingTimes = 0;
                        wakeFromPush = false;
                    } else {
                        // Server-disabled background socket with the app in background and no
                        // sessions: waits 90000 ms. If still in background with no push wake
                        // pending, it unregisters and parks without timeout until push, network
                        // change, reconnect or stop notifies it.
                        if (!socketEnabledInBackgroundMode && LordedexMeApplication.isAppInBackground() && LordedexMeAVSession.getSize() == 0) {
                            synchronized (this) {
                                this.wait(90000);
                            }
                            LordedexMeLog.i(TAG, "CCThread if (wakeFromPush) if(!socketEnabledInBackgroundMode){ delta Time=" + deltaTime + " background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                            if (backgroundState && !wakeFromPush) {
                                unRegister(false);
                                synchronized (this) {
                                    this.wait();
                                }
                            }
                            continue;
                        }
                        // Not registered, which includes CONNECTING set by networkChange,
                        // reconnect or wakeFromPush: one connect cycle, then the loop starts over
                        // without waiting.
                        if (getRegistrationState() != LordedexMeSignallingSession.ConnectionState.CONNECTED) {
                            LordedexMeLog.i(TAG, "CCThread !ConnectionState.CONNECTED");
                            startRtmp1();
                            if (getRegistrationState() == LordedexMeSignallingSession.ConnectionState.CONNECTED) {
                                LordedexMeLog.i(TAG, "CCThread if ConnectionState.CONNECTED  delta Time=" + deltaTime + " background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                                wakeFromPush = false;
                                tryingTimes = 0;
                            }
                            continue;
                        }
                        // State says CONNECTED but the wrapper reports no socket, so a connect
                        // cycle runs anyway.
                        if (LordedexMeWrapper.isConnected() == 0) {
                            LordedexMeLog.i(TAG, "AppWrapper.isConnected() == 0");
                            startRtmp1();
                            if (getRegistrationState() == LordedexMeSignallingSession.ConnectionState.CONNECTED) {
                                LordedexMeLog.i(TAG, "CCThread if ConnectionState.CONNECTED  delta Time=" + deltaTime + " background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                                wakeFromPush = false;
                                tryingTimes = 0;
                            }
                        } else if (deltaTime >= THREAD_TIMEOUT + THREAD_TIMEOUT_DELTA) {
                            LordedexMeLog.i(TAG, "delta >= THREAD_TIMEOUT :::: delta=" + deltaTime + " background = " + backgroundState);
                            startRtmp1();
                            if (getRegistrationState() == LordedexMeSignallingSession.ConnectionState.CONNECTED) {
                                LordedexMeLog.i(TAG, "CCThread if ConnectionState.CONNECTED  delta Time=" + deltaTime + " background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                                wakeFromPush = false;
                                tryingTimes = 0;
                            }
                        }
                    }
                    // started is checked inside the monitor. Since stopThread() is synchronized on
                    // the same object, its notify cannot slip in between this check and the wait.
                    synchronized (this) {
                        if (!started) {
                            break;
                        }
                        THREAD_TIMEOUT = socketEnabledInBackgroundMode
                                ? (backgroundState ? THREAD_TIMEOUT_BACKGROUND_SOCKET_ENABLED : THREAD_TIMEOUT_FOREGROUND_SOCKET_ENABLED)
                                : (backgroundState ? THREAD_TIMEOUT_BACKGROUND_SOCKET_DISABLED : THREAD_TIMEOUT_FOREGROUND_SOCKET_DISABLED);
                        // Disabled background socket: a timed wait of THREAD_TIMEOUT. Enabled:
                        // waits until notified, for example by the callback's check() on TCP
                        // disconnect, networkChange, wakeFromPush, reconnect, setBackgroundMode or
                        // stopThread. waitTime is only logged.
                        if (!socketEnabledInBackgroundMode) {
                            this.wait(THREAD_TIMEOUT);
                        } else {
                            long waitTime = THREAD_TIMEOUT - deltaTime + THREAD_TIMEOUT_DELTA;
                            LordedexMeLog.i(TAG, "CCThread waitTime = " + waitTime + " delta Time=" + deltaTime + " background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                            this.wait();
                        }
                    }
                }
            } catch (InterruptedException e) {
                LordedexMeLog.e(TAG, e.getMessage(), e);
            }
            // Runs whether the loop ended by stop or by interruption, so leaving the loop always
            // requests unregistration.
            unRegister(true);
            LordedexMeLog.d(TAG, "==========================Stop CCThread =========================");
        }

        /**
         * Hangs up the active session only when it did not come from a push.
         */
        private void hangupCalls() {
            LordedexMeAVSession activeSession = LordedexMeAVSession.getSession(new LordedexMePredicate<LordedexMeAVSession>() {
                @Override
                public boolean apply(LordedexMeAVSession session) {
                    return session != null && session.isActive();
                }
            });
            if (activeSession != null && !activeSession.isFromPush()) {
                LordedexMeLog.i("HANG_UP_CALL_LOG", "is from Push ");
                activeSession.hangUpCall();
            }
        }

        /**
         * One connect cycle. It retries inside its own loop until registration reports CONNECTED,
         * the thread is stopped, or it is offline in background with no push wake pending. Each
         * attempt picks a port, waits up to 8000 ms plus a TCP-based extra, records success for
         * getNextPort, and on failure waits the back-off interval.
         */
        private void startRtmp1() throws InterruptedException {
            tryingTimes++;
            // First attempt after a foreground disconnection restarts the first check window.
            // Resetting lastConnectionState keeps later attempts in the same outage from moving it
            // again.
            if (lastConnectionState == LordedexMeSignallingSession.ConnectionState.CONNECTED && !onBackground) {
                lastConnectionState = LordedexMeSignallingSession.ConnectionState.NONE;
                lastCheckTimeMillis = new Date().getTime();
                LordedexMeLog.i(TAG, "startRtmp1() lastCheckTimeMillis = " + lastCheckTimeMillis);
            }
            LordedexMeLog.i(TAG, "startRtmp1 network online = " + getNetworkService().isOnline());
            handler.sendEmptyMessage(1);
            while (started) {
                LordedexMeLog.i(TAG, "CCThread startRtmp1() while (started) { background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                // State is reset to NONE before each attempt, so a TCPCONNECTED or CONNECTED left
                // from the previous try is not mistaken for this one.
                mRegSession.setConnectionState(LordedexMeSignallingSession.ConnectionState.NONE);
                // Offline: the session is stopped and "Connection lost" is broadcast. In
                // background it waits until notified; in foreground it rechecks after the back-off
                // interval. Background without a pending push returns to run() instead of looping.
                if (!getNetworkService().isOnline()) {
                    LordedexMeLog.i(TAG, "CCThread startRtmp1() while (started) {   if (!mNetworkService.isOnline()) { background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                    mRegSession.stop();
                    synchronized (this) {
                        handler.sendEmptyMessage(0);
                        if (backgroundState) {
                            LordedexMeLog.i(TAG, "CCThread startRtmp1() while (started) { LordedexMeConstants.USE_XMPP_SERVER = true if (backgroundState)=" + backgroundState);
                            this.wait();
                        } else {
                            LordedexMeLog.i(TAG, "CCThread startRtmp1() while (started) { LordedexMeConstants.USE_XMPP_SERVER = true if (backgroundState)=" + backgroundState);
                            this.wait(RTMP_RECONNECT_INTERVAL);
                        }
                        if (!wakeFromPush && backgroundState) {
                            LordedexMeLog.i(TAG, "CCThread startRtmp1() while (started) if (!wakeFromPush && backgroundState)");
                            return;
                        }
                        continue;
                    }
                }
                synchronized (this) {
                    this.wait(100);
                }
                // startTime is compared with the callback's tcpConnectTime to size the extra wait.
                long startTime = System.currentTimeMillis();
                int port = getNextPort();
                // After the session's first start, later attempts only reconnect on the new port;
                // before that, a full startRtmp with the stored credentials runs.
                if (mRegSession.isFirstTimeStarted()) {
                    LordedexMeLog.i(TAG, "Reconnecting with port " + port);
                    mRegSession.reconnect(port);
                } else {
                    LordedexMeLog.i(TAG, "Starting with port " + port);
                    startRtmp(backgroundState, port);
                }
                synchronized (this) {
                    LordedexMeLog.custom(TAG, "ANR Wait");
                    // Gives the callback up to 8000 ms to report the outcome. The callback does
                    // not notify this thread on success, so the wait ends early only through
                    // notify calls such as check() on TCP disconnect, networkChange, wakeFromPush
                    // or reconnect.
                    this.wait(8000);
                    LordedexMeLog.custom(TAG, "ANR Wait");
                }
                boolean tcpConnected = false;
                // The range test relies on TCPCONNECTED being declared before CONNECTED in the
                // enum. Example: TCP came up 2000 ms after startTime, so calculateWaitByTcpTime
                // gives 6000 ms more before the state is read again.
                LordedexMeSignallingSession.ConnectionState connectionState = mRegSession.getConnectionState();
                // TCP is up but registration is not finished yet: give it extra time based on how long TCP took
                if (connectionState.ordinal() >= LordedexMeSignallingSession.ConnectionState.TCPCONNECTED.ordinal()
                        && connectionState.ordinal() < LordedexMeSignallingSession.ConnectionState.CONNECTED.ordinal()) {
                    tcpConnected = true;
                    synchronized (this) {
                        this.wait(calculateWaitByTcpTime(startTime));
                    }
                    connectionState = mRegSession.getConnectionState();
                }
                boolean result;
                if (connectionState == LordedexMeSignallingSession.ConnectionState.CONNECTED) {
                    result = true;
                } else {
                    if (tcpConnected) {
                        LordedexMeLog.i(TAG, "ABC TCP is connected");
                        // Only a connection that reached TCP but failed to register updates
                        // setABCconnection. A true result makes getNextPort answer 80 from the
                        // next attempt on.
                        setABCconnection = checkABCCountry();
                    }
                    result = false;
                }
                LordedexMeLog.i(TAG, "startRtmp1 result  " + result);
                // Recorded for getNextPort: success returns to the first port next time, failure
                // moves to the next port.
                if (result) {
                    lastPortWasSuccessful = true;
                } else {
                    lastPortWasSuccessful = false;
                }
                if (!result) {
                    synchronized (this) {
                        if (started) {
                            LordedexMeLog.i(TAG, "CCThread wait(RTMP_RECONNECT_INTERVAL) isConnected=" + LordedexMeWrapper.isConnected());
                            // Doubling happens only in background, so foreground retries stay at
                            // the current interval. Example in background: 3000 becomes 6000, then
                            // 12000, then 24000.
                            this.wait(RTMP_RECONNECT_INTERVAL);
                            if (backgroundState && RTMP_RECONNECT_INTERVAL < RTMP_RECONNECT_MAX_INTERVAL) {
                                RTMP_RECONNECT_INTERVAL = RTMP_RECONNECT_INTERVAL + RTMP_RECONNECT_INTERVAL;
                            }
                        }
                    }
                    continue;
                }
                LordedexMeLog.i(TAG, "CCThread startRtmp1() while (started) {   if (result) { background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                synchronized (this) {
                    if (started) {
                        LordedexMeLog.i(TAG, "CCThread wait(30000) isConnected=" + LordedexMeWrapper.isConnected());
                        // After success it waits up to 30000 ms, unless notified, before
                        // returning. This spaces the next pass of run() from the fresh
                        // registration.
                        this.wait(30000);
                    }
                }
                break;
            }
        }

        public synchronized void stopThread() {
            // Synchronized, so the flag change and notify are ordered against the started check in
            // run() and startRtmp1.
            LordedexMeLog.i(TAG, "CCThread stopThread() background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
            started = false;
            notify();
        }

        void check() {
            // Wakes a wait in run() or startRtmp1 so the state is re-read. The callback calls it
            // when TCP disconnects.
            synchronized (this) {
                this.notify();
            }
        }

        @Override
        public synchronized void start() {
            LordedexMeLog.i(TAG, "CCThread start() background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
            if (!started) {
                started = true;
                super.start();
            }
        }

        public synchronized void networkChange() {
            // Tells the wrapper the new network type and marks the session CONNECTING, so the next
            // pass sees a non-CONNECTED state. notifyAll wakes any wait on this thread.
            LordedexMeLog.i(TAG, "CCThread !!!!!networkChange() background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
            LordedexMeWrapper.onNetChange(NetUtils.getNetworkType().getValue());
            mRegSession.setConnectionState(LordedexMeSignallingSession.ConnectionState.CONNECTING);
            notifyAll();
        }

        public synchronized void wakeFromPush() {
            // Resets back-off, flags a push wake and marks the session CONNECTING. run() then
            // takes its push-wake branch and reconnects immediately.
            resetRtmpReconnectInterval();
            LordedexMeLog.i(TAG, "CCThread wakeFromPush() background = " + backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
            wakeFromPush = true;
            mRegSession.setConnectionState(LordedexMeSignallingSession.ConnectionState.CONNECTING);
            notifyAll();
        }

        public synchronized void reconnect() {
            // Marking CONNECTING and waking the loop makes run() start a connect cycle on its next
            // pass.
            mRegSession.setConnectionState(LordedexMeSignallingSession.ConnectionState.CONNECTING);
            notifyAll();
        }

        public synchronized void setBackgroundMode(boolean backgroundMode) {
            // Acts only when the mode changes. When going from foreground to background, threads
            // waiting on the active call are woken, the timeout is recomputed from the state still
            // held before the update, and the loop is woken. Every change also unparks the alarm
            // thread through the service's tryToSendPing.
            LordedexMeLog.i(TAG, "CCThread setBackgroundMode background = " + this.backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
            LordedexMeLog.i(TAG, "!!!!!setBackgroundMode=" + backgroundMode);
            if (backgroundMode != this.backgroundState) {
                if (!this.backgroundState) {
                    LordedexMeLog.i(TAG, "CCThread if (!backgroundState) { background = " + this.backgroundState + " isConnected=" + LordedexMeWrapper.isConnected());
                    LordedexMeAVSession activeCall = getActiveCall();
                    if (activeCall != null) {
                        synchronized (activeCall) {
                            LordedexMeLog.i(TAG, "!!!!!Notify activeSession");
                            activeCall.notifyAll();
                        }
                    }
                    THREAD_TIMEOUT = socketEnabledInBackgroundMode
                            ? (this.backgroundState ? THREAD_TIMEOUT_BACKGROUND_SOCKET_ENABLED : THREAD_TIMEOUT_FOREGROUND_SOCKET_ENABLED)
                            : (this.backgroundState ? THREAD_TIMEOUT_BACKGROUND_SOCKET_DISABLED : THREAD_TIMEOUT_FOREGROUND_SOCKET_DISABLED);
                    notifyAll();
                }
                this.backgroundState = backgroundMode;
                LordedexMeSignalingService.this.tryToSendPing();
            }
        }
    }

    enum EventTimeOutThreadState {
        NONE,
        PAUSE,
        LOGIN,
        FORCE_LOGIN
    }

    @Override
    public boolean isOnline() {
        return getNetworkService().isOnline();
    }

    /**
     * Static nested class so it holds only an explicit service reference. The constructor installs
     * it as the wrapper's single RTMP callback.
     */
    static class MySignallingCallback implements RtmpCallback {

        private final LordedexMeSignalingService mSignallingService;

        private MySignallingCallback(LordedexMeSignalingService signallingService) {
            mSignallingService = signallingService;
        }

        /**
         * Replaced by a new recent service each time an incoming call is recorded as missed.
         */
        protected ILordedexMeRecentService mLordedexMeRecentService;

        @Override
        public int OnRtmpEvent(RtmpEvent event) {
            if (event.getEventType() != RtmpEventType.RTMP_STATUS_EVENT_ACTIVITY) {
                LordedexMeLog.e("OnRtmpEvent___ ", "__ " + event.getEventType());
            }
            RtmpEventType type = event.getEventType();

            if (type == null) {
                LordedexMeLog.e(TAG, "ERROR: Received unsopported Event type");
                LordedexMeLog.e(TAG, "ERROR: Received unsopported Event type");
                LordedexMeLog.e(TAG, "ERROR: Received unsopported Event type");
                return -1;
            }
            String sessionId = event.getCallId();
            boolean isbData = event.isbData();
            String displayNumber = event.getCallNumber();
            String displayName = event.getDisplayName();
            long callTime = event.getCallTime();


            // Events are dropped unless start() has finished and stop() has not begun. That is
            // also why connectionCheckThread and alarmThread are non-null in the cases below.
            if (!mSignallingService.mStarted || mSignallingService.mStopping) {
                LordedexMeLog.i(TAG, String.format("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! SIGNALLING IS STOPPED BUT RECEIVING EVENTS type=%s", type));
                return -1;
            }
            switch (type) {
                // Only a "401 Unauthorized" failure resets the state and broadcasts
                // REGISTRATION_NOK. Other failures are just logged, and the connect loop's wait
                // simply finds the state not CONNECTED.
                case RTMP_REG_EVENT_TYPE_REGISTRATION_FAILURE: {
                    String errorMessage = event.getMessageType();
                    LordedexMeLog.e(TAG, "RTMP_REG_EVENT_TYPE_REGISTRATION_FAILURE message:" + errorMessage);
                    if (errorMessage != null && errorMessage.toLowerCase().contains("401 Unauthorized".toLowerCase())) {
                        if (mSignallingService.mRegSession != null) {
                            mSignallingService.mRegSession.setConnectionState(LordedexMeSignallingSession.ConnectionState.NONE);
                            mSignallingService.broadcastRegistrationEvent(new LordedexMeRegistrationEventArgs(LordedexMeRegistrationEventTypes.REGISTRATION_NOK, (short) 1, event.getMessageType()));
                        }
                    }
                }
                break;

                // The state and timestamp recorded here drive startRtmp1's extra wait and the
                // checkABCCountry decision.
                case RTMP_STATUS_EVENT_TCPCONNECTED:
                    if (mSignallingService.mRegSession != null) {
                        LordedexMeLog.i(TAG, "TCP CONNECTED!!!");
                        mSignallingService.mRegSession.setConnectionState(LordedexMeSignallingSession.ConnectionState.TCPCONNECTED);
                        mSignallingService.tcpConnectTime = System.currentTimeMillis();
                    }
                    break;
                // Marks the registration TERMINATED and wakes the connect thread, so a wait
                // without timeout in run() notices the drop at once.
                case RTMP_STATUS_EVENT_TCPDISCONNECTED:
                    if (mSignallingService.mRegSession != null) {
                        LordedexMeLog.i(TAG, "TCP DISCONNECTED!!!");
                        mSignallingService.mRegSession.setConnectionState(LordedexMeSignallingSession.ConnectionState.TERMINATED);
                        mSignallingService.connectionCheckThread.check();
                    }
                    break;

                // Registration success: time deltas are recalculated, the state becomes CONNECTED,
                // the background mode is sent, and the server's background-socket flag is adopted.
                // The alarm thread is unparked and lastConnectionState is marked for the next
                // outage. With a non-null message an HTTP sign-in runs and REGISTRATION_OK is
                // broadcast. Server settings are then applied, and a stored password equal to the
                // built-in default is replaced.
                case RTMP_REG_EVENT_TYPE_REGISTRATION_SUCCESS:
                    if (mSignallingService.mRegSession != null) {

                        LordedexMeEngine.calculateClientServerTimeDelta(event.getRegisterTime());
                        LordedexMeEngine.calculateClientNetworkTimeDelta();
                        mSignallingService.mRegSession.setConnectionState(LordedexMeSignallingSession.ConnectionState.CONNECTED);

                        mSignallingService.sendBkgModeToServer();
                        mSignallingService.alarmThread.setEnabledInBackgroundMode(isbData);
                        if (!isbData) {
                            LordedexMeLog.e(TAG, "!!!!!!!!!!!!!!!!!!!!  SOCKET IN BG MODE FALSE from SERVER");
                        }
                        mSignallingService.alarmThread.resumeThread();
                        lastConnectionState = LordedexMeSignallingSession.ConnectionState.CONNECTED;
                        LordedexMeWrapper.onNetChange(NetUtils.getNetworkType().getValue());
                        LordedexMeLog.e(TAG, "RTMP_REG_EVENT_TYPE_REGISTRATION_SUCCESS cookie:" + event.getMessageType());
                        LordedexMeEngine.getInstance().getConfigurationService().putBoolean(LordedexMeConstants.FIRST_LOGIN_SUCCSES, true);
                        if (event.getMessageType() != null) {
                            // HTTP sign-in reuses the stored username and password. It runs only
                            // when the event carries a non-null message.
                            LordedexMeHTTPServices.getInstance().signIn(LordedexMeConfigurationService.getInstance().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", ""), LordedexMeConfigurationService.getInstance().getString("IDENTITY_PASSWORD.com.beint.lordedex.core.c.b", ""));
                            mSignallingService.broadcastRegistrationEvent(new LordedexMeRegistrationEventArgs(LordedexMeRegistrationEventTypes.REGISTRATION_OK, (short) 1, event.getMessageType()));
                        }

                        try {
                            // Keys are read in order, and a missing key throws JSONException,
                            // which is caught. So a missing "abc" skips the referral code and
                            // checkSyncPendings as well. An empty reseller value is not stored.
                            if (event.getSettings() != null) {
                                JSONObject settings = new JSONObject(event.getSettings());
                                LordedexMeEngine.getInstance().getConfigurationService().putInt(LordedexMeConstants.STICKER_SHARE_AVAILABLE, settings.getInt("stShare"));
                                LordedexMeEngine.getInstance().getConfigurationService().putInt(LordedexMeConstants.STICKER_INVITE_AVAILABLE, settings.getInt("stInvite"));
                                LordedexMeWrapper.setAudioBlockCountry(settings.getInt("abc"));
                                String referral = settings.getString("reseller");
                                if (referral != null && !referral.equals("")) {
                                    LordedexMeEngine.getInstance().getStorageService().setSettings(LordedexMeConstants.REFERRAL_CODE, referral);
                                }
                                SynchronizationManager.INSTANCE.checkSyncPendings();
                            }
                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                        }
                        LordedexMeEngine.getInstance().getConfigurationService().putBoolean(LordedexMeConstants.FIRST_LOGIN_SUCCSES, true);
                        // A missing stored password falls back to the built-in default, so it is
                        // also replaced. The new password is saved only when the server's reply
                        // message reads "Password changed"; otherwise the default is kept and this
                        // runs again on the next registration.
                        if (LordedexMeSignalingService.getInstance().getConfigurationService().getString("IDENTITY_PASSWORD.com.beint.lordedex.core.c.b", "pn123456").equalsIgnoreCase("pn123456")) {
                            String newPassword = LordedexMeEngine.getInstance().getRegistrationService().generateCharNumericPassword();
                            ServiceResult<String> serviceResult = LordedexMeHTTPServices.getInstance().generateNewPassword(newPassword);
                            if (serviceResult != null && serviceResult.getMessage().equalsIgnoreCase("Password changed")) {
                                LordedexMeSignalingService.getInstance().getConfigurationService().putString("IDENTITY_PASSWORD.com.beint.lordedex.core.c.b", newPassword, true);
                            }
                        }
                    }

                    break;
                // Unregistration success marks the session TERMINATED and broadcasts
                // UNREGISTRATION_OK.
                case RTMP_REG_EVENT_TYPE_UNREGISTRATION_SUCCESS:

                    if (mSignallingService.mRegSession != null) {
                        mSignallingService.mRegSession.setConnectionState(LordedexMeSignallingSession.ConnectionState.TERMINATED);
                        mSignallingService.broadcastRegistrationEvent(new LordedexMeRegistrationEventArgs(LordedexMeRegistrationEventTypes.UNREGISTRATION_OK, (short) 1, "Register"));
                    }

                    break;

                case RTMP_CALL_EVENT_TYPE_INCOMING: {

                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent INCOMING sessionId = " + sessionId);
                    // The media type is set to audio-video here, so incoming calls are handled by
                    // the first branch of the switch below.
                    RtmpMediaType mediaType = RtmpMediaType.rtmp_media_audiovideo;
                    LordedexMeLog.i("LordedexMeAVSession_log_remove_OnRtmpEvent___INCOMING", " = " + mediaType);
                    switch (mediaType) {
                        case rtmp_media_audiovideo:
                        case rtmp_media_video:
                        case rtmp_media_audio:

                            // When the caller number starts with "87" and a display name exists,
                            // the display name becomes the number. This happens only if it is
                            // known locally: a contact, a recent entry, or at least one stored
                            // message.
                            if (displayNumber.startsWith("87") && !"".equals(event.getDisplayName())) {
                                LordedexMeContact local_contact = LordedexMeEngine.getInstance().getContactService().getContactByE164Number(event.getDisplayName());
                                ILordedexMeStorageService storageService = LordedexMeEngine.getInstance().getStorageService();
                                String localNumber = event.getDisplayName();
                                if (local_contact != null || storageService.getRecentInfo(event.getDisplayName()) != null || storageService.getMessages(localNumber, 1, 0).size() > 0) {
                                    displayNumber = event.getDisplayName();
                                }
                                LordedexMeLog.e(TAG, "Local contact " + local_contact);
                            }

                            LordedexMeAVSession activeSession = LordedexMeAVSession.getSession(sessionId);
                            // A repeat event for a known session clears its push marker. If that
                            // session is already TERMINATED, it is hung up.
                            if (activeSession != null) {
                                activeSession.setFromPush(false);
                                switch (activeSession.getState()) {
                                    case TERMINATED:
                                        LordedexMeLog.e(TAG, "Terminated call from push");
                                        LordedexMeLog.i(TAG, "PING-PONG Terminated call from push sessionId = " + sessionId);
                                        LordedexMeLog.i("HANG_UP_CALL_LOG", "TERMINATED  ");
                                        activeSession.hangUpCall();
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                TelephonyManager tm = (TelephonyManager) LordedexMeApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                                // A new call is taken only when there is no other AV session and
                                // the phone is idle. Otherwise it is recorded as missed.
                                if (LordedexMeAVSession.getSize() <= 0 && tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                                    LordedexMeAVSession session = LordedexMeAVSession.takeIncomingSession(new CallSession(sessionId), mediaType, displayNumber, displayName);
                                    LordedexMeLog.e(TAG, "!!!!! Incoming session " + session);
                                    LordedexMeLog.i(TAG, "PING-PONG Broadcast INCOMING sessionId = " + sessionId);
                                    mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(session.getId(), LordedexMeInviteEventTypes.INCOMING, session.getMediaType(), "Register"));
                                    session.trying();

                                    // sip of group call
                                    if (displayNumber.contains("gid")) {
                                        LordedexMeRecent recent = session.getLordedexMeRecent();
                                        recent.setConfCallJid(displayNumber);
                                        recent.setDisplayNumber(displayNumber);
                                        recent.setStatus(displayNumber.contains(LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", "")) ? LordedexMeRecentStatus.OUTGOING : LordedexMeRecentStatus.INCOMING);
                                        if (!mSignallingService.addCallToHistory(recent)) {
                                            mSignallingService.updateRecentHistory(recent);
                                        }
                                    }
                                } else {
                                    // Busy case: a session is still created so the dial number and
                                    // start time can be taken for the MISSED record. It is then
                                    // released and hung up.
                                    LordedexMeAVSession missedSession = LordedexMeAVSession.takeIncomingSession(new CallSession(sessionId), mediaType, displayNumber, displayName);
                                    mLordedexMeRecentService = new LordedexMeRecentService();

                                    //add to history missed call
                                    LordedexMeRecent recent = new LordedexMeRecent();
                                    recent.setDisplayNumber(missedSession.getDialNumber());
                                    recent.setCallId(sessionId);
                                    recent.setStartTime(missedSession.getStartTime());
                                    recent.setStatus(LordedexMeRecentStatus.MISSED);
                                    if (mLordedexMeRecentService.addRecent(recent, true)) {
                                        LordedexMeBroadcastUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_RECENT_BADGE, "com.zalrebex.lordedex.ScreenRecent.badge", null);
                                    }
                                    LordedexMeLog.i(TAG, "PING-PONG releaseSession sessionId = " + sessionId);
                                    LordedexMeLog.i("LordedexMeAVSession_log_remove", "remove_4 " + sessionId);
                                    LordedexMeAVSession.releaseSession(missedSession);
                                    LordedexMeLog.i("HANG_UP_CALL_LOG", "releaseSession__  " + missedSession.getSession());
                                    missedSession.hangUpCall();
                                }
                            }
                            break;
                        default:
                            LordedexMeLog.e(TAG, "Invalid media type");
                            return 0;
                    }
                }
                break;

                case RTMP_CALL_EVENT_TYPE_BUSY_HERE:
                case RTMP_CALL_EVENT_TYPE_DECLINE: {
                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent BUSY sessionId = " + sessionId);
                    LordedexMeAVSession activeSession = LordedexMeAVSession.getSession(sessionId);
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED) {
                        // The message is "User Busy" for both event types handled by this case.
                        String message = (type.equals(RtmpEventType.RTMP_CALL_EVENT_TYPE_BUSY_HERE) || type.equals(RtmpEventType.RTMP_CALL_EVENT_TYPE_DECLINE)) ? "User Busy" : "Call Ending...";

                        activeSession.setConnectionState(LordedexMeSignallingSession.ConnectionState.TERMINATED);
                        activeSession.setState(LordedexMeInviteSession.InviteState.TERMINATED);
                        LordedexMeRecent recent = activeSession.getLordedexMeRecent();
                        // VoIP calls are relabelled. Short numbers get INCOMING or OUTGOING by
                        // direction; others get PINNGLEME_OUT.
                        if (activeSession.isVoipCall())
                            recent.setStatus(LordedexMeEngineUtils.isShortNumber(activeSession.getDialNumber()) ? (activeSession.isIncoming() ? LordedexMeRecentStatus.INCOMING : LordedexMeRecentStatus.OUTGOING) : LordedexMeRecentStatus.PINNGLEME_OUT);
                        recent.setCallTrafficBytes(LordedexMeWrapper.getLastCallTrafficBytes());
                        // Calls without a channel skip history while the messaging service allows
                        // joining a video conference. Channel calls are always recorded.
                        if (activeSession.getChannelJid() == null) {
                            if (!LordedexMeEngine.getInstance().getMessagingService().isCanJoinVideoConference().getCanJoinConferenceCall()) {
                                mSignallingService.addCallToHistory(recent);
                            }
                        } else {
                            mSignallingService.addCallToHistoryForChannel(activeSession, recent);
                        }

                        mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(sessionId, LordedexMeInviteEventTypes.BUSY, activeSession.getMediaType(), message));
                        cleareConferenceList();
                    }
                }
                break;
                case RTMP_CALL_EVENT_TYPE_ACCEPTED:

                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent RTMP_CALL_EVENT_TYPE_ACCEPTED sessionId = " + sessionId);
                    LordedexMeAVSession activeSession = LordedexMeAVSession.getSession(sessionId);
                    // isAcceptEventReceived is set to true before anything else, so a duplicate
                    // accept for the same session is ignored.
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED && !activeSession.isAcceptEventReceived()) {
                        LordedexMeLog.i(TAG, "Connection State = " + activeSession.getConnectionState());
                        activeSession.setConnectionState(LordedexMeSignallingSession.ConnectionState.CONNECTED);
                        activeSession.setAcceptEventReceived(true);
                        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent RTMP_CALL_EVENT_TYPE_ACCEPTED broadcastInviteEvent sessionId = " + sessionId);

                        mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(sessionId, LordedexMeInviteEventTypes.CONNECTED, activeSession.getMediaType(), "Register"));
                        activeSession.initMedia();
                        // Sessions from push go to ANSWERING, others straight to IN_CALL.
                        if(activeSession.isFromPush()) {
                            activeSession.setState(LordedexMeInviteSession.InviteState.ANSWERING);
                        } else {
                            activeSession.setState(LordedexMeInviteSession.InviteState.IN_CALL);
                        }
                        // When a conference can be joined, the conference jid is the second
                        // "/"-separated part of the display number, and the call is added to
                        // history at accept time.
                        if (LordedexMeEngine.getInstance().getMessagingService().isCanJoinVideoConference().getCanJoinConferenceCall()) {
                            LordedexMeRecent recent = activeSession.getLordedexMeRecent();
                            String displayNumber1 = recent.getDisplayNumber();
                            if (displayNumber1 != null) {
                                String[] strarr = displayNumber1.split("/");
                                if (strarr.length > 1) {
                                    recent.setConfCallJid(strarr[1]);
                                }
                            }
                            mSignallingService.addCallToHistory(recent);
                        }
                    }
                    break;
                case RTMP_CALL_EVENT_TYPE_NOTENOUGHCREDIT:

                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent NOCREDIT sessionId = " + sessionId);
                    // Not enough credit: the session is terminated on both states, recorded and
                    // broadcast as NOCREDIT, and conference lists are cleared.
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED) {
                        activeSession.setConnectionState(LordedexMeSignallingSession.ConnectionState.TERMINATED);
                        activeSession.setState(LordedexMeInviteSession.InviteState.TERMINATED);
                        if (activeSession.getChannelJid() == null) {
                            mSignallingService.addCallToHistory(activeSession.getLordedexMeRecent());
                        } else {
                            mSignallingService.addCallToHistoryForChannel(activeSession, activeSession.getLordedexMeRecent());
                        }
                        mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(sessionId, LordedexMeInviteEventTypes.NOCREDIT, activeSession.getMediaType(), "Call Ending..."));

                        cleareConferenceList();
                    }
                    break;
                case RTMP_CALL_EVENT_TYPE_INCOMPLETEADDRESS:

                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent TERMINATED sessionId = " + sessionId);
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED) {
                        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent TERMINATED IF sessionId = " + sessionId);

                        // The session's monitor is held while the session is terminated and
                        // recorded, so other code locking that session sees the whole change at
                        // once.
                        synchronized (activeSession) {
                            LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent TERMINATED IF synchronized sessionId=" + sessionId);
                            activeSession.setConnectionState(LordedexMeSignallingSession.ConnectionState.TERMINATED);
                            activeSession.setState(LordedexMeInviteSession.InviteState.TERMINATED);
                            LordedexMeRecent recent = activeSession.getLordedexMeRecent();
                            if (activeSession.isVoipCall())
                                recent.setStatus(LordedexMeEngineUtils.isShortNumber(activeSession.getDialNumber()) ? (activeSession.isIncoming() ? LordedexMeRecentStatus.INCOMING : LordedexMeRecentStatus.OUTGOING) : LordedexMeRecentStatus.PINNGLEME_OUT);
                            recent.setCallTrafficBytes(LordedexMeWrapper.getLastCallTrafficBytes());
                            if (activeSession.getChannelJid() == null) {
                                mSignallingService.addCallToHistory(recent);
                            } else {
                                mSignallingService.addCallToHistoryForChannel(activeSession, recent);
                            }

                            LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent TERMINATED IF setLocalCall sessionId= " + sessionId);
                            activeSession.setLocalCall(event.isLocal());
                            LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent TERMINATED IF broadcastInviteEvent sessionId=" + sessionId);
                            mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(sessionId, LordedexMeInviteEventTypes.INCOMPLETEADDRESS, activeSession.getMediaType(), "Call Ending..."));
                            cleareConferenceList();
                        }
                    }
                    break;
                case RTMP_CALL_EVENT_TYPE_CLOSED:
                case RTMP_CALL_EVENT_TYPE_CANCELED:
                case RTMP_CALL_EVENT_TYPE_NOSUCHCALL:

                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent TERMINATED sessionId = " + sessionId);
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED) {
                        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent TERMINATED IF sessionId = " + sessionId);

                        // Closed, canceled and no-such-call share one path. The lock on the
                        // session makes the state change, the history write and the broadcast one
                        // step for other code locking that session.
                        synchronized (activeSession) {
                            LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent TERMINATED IF synchronized sessionId=" + sessionId);
                            activeSession.setConnectionState(LordedexMeSignallingSession.ConnectionState.TERMINATED);
                            activeSession.setState(LordedexMeInviteSession.InviteState.TERMINATED);
                            LordedexMeRecent recent = activeSession.getLordedexMeRecent();
                            // Unless the status is already outgoing, callback, failed or
                            // PINNGLEME_OUT, it is derived here. CLOSED with endTime above 0 gives
                            // INCOMING, CLOSED with endTime 0 or less gives MISSED, and CANCELED
                            // gives CANCELED. NOSUCHCALL keeps the current status. VoIP calls are
                            // relabelled afterwards anyway.
                            if (!(recent.getStatus() == LordedexMeRecentStatus.OUTGOING || recent.getStatus() == LordedexMeRecentStatus.CALLBACK || recent.getStatus() == LordedexMeRecentStatus.FAILED || recent.getStatus() == LordedexMeRecentStatus.PINNGLEME_OUT)) {
                                if (type == RtmpEventType.RTMP_CALL_EVENT_TYPE_CLOSED && recent.getEndTime() > 0) {
                                    recent.setStatus(LordedexMeRecentStatus.INCOMING);
                                } else if (type == RtmpEventType.RTMP_CALL_EVENT_TYPE_CLOSED && recent.getEndTime() <= 0) {
                                    recent.setStatus(LordedexMeRecentStatus.MISSED);
                                } else if (type == RtmpEventType.RTMP_CALL_EVENT_TYPE_CANCELED) {
                                    recent.setStatus(LordedexMeRecentStatus.CANCELED);
                                }
                            }
                            if (activeSession.isVoipCall())
                                recent.setStatus(LordedexMeEngineUtils.isShortNumber(activeSession.getDialNumber()) ? (activeSession.isIncoming() ? LordedexMeRecentStatus.INCOMING : LordedexMeRecentStatus.OUTGOING) : LordedexMeRecentStatus.PINNGLEME_OUT);
                            recent.setCallTrafficBytes(LordedexMeWrapper.getLastCallTrafficBytes());
                            // Channel calls always go to history. Direct calls go only when a
                            // display number exists.
                            if (activeSession.getChannelJid() != null) {
                                mSignallingService.addCallToHistoryForChannel(activeSession, recent);
                            } else if (recent.getDisplayNumber() != null) {
                                mSignallingService.addCallToHistory(recent);
                            }

                            // A group call the user can still join is written again with the end
                            // status set to false. If addRecent refuses, the existing record is
                            // updated instead.
                            if (recent.getDisplayNumber() != null && recent.getDisplayNumber().contains("gid") && LordedexMeEngine.getInstance().getMessagingService().isCanJoinVideoConference().getCanJoinConferenceCall()) {
                                recent.setConfCallEndStatus(false);
                                String jid = recent.getDisplayNumber();
                                if (jid != null) {
                                    recent.setConfCallJid(jid);
                                }
                                if (!mSignallingService.addCallToHistory(recent)) {
                                    mSignallingService.updateRecentHistory(recent);
                                }
                            }

                            LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent TERMINATED IF setLocalCall sessionId= " + sessionId);
                            activeSession.setLocalCall(event.isLocal());
                            LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent TERMINATED IF broadcastInviteEvent sessionId=" + sessionId);
                            mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(sessionId, LordedexMeInviteEventTypes.TERMINATED, activeSession.getMediaType(), "Call Ending..."));
                            cleareConferenceList();
                        }
                    }
                    break;
                case RTMP_CALL_EVENT_TYPE_REQUESTTIMEOUT:

                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent REQUEST_TIME_OUT sessionId=" + sessionId);
                    // A request timeout sets only the invite state to TERMINATED; the connection
                    // state is left as it was. The call is recorded and broadcast as
                    // REQUEST_TIME_OUT.
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED) {
                        activeSession.setState(LordedexMeInviteSession.InviteState.TERMINATED);
                        if (activeSession.getChannelJid() == null) {
                            mSignallingService.addCallToHistory(activeSession.getLordedexMeRecent());
                        } else {
                            mSignallingService.addCallToHistoryForChannel(activeSession, activeSession.getLordedexMeRecent());
                        }
                        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent REQUEST_TIME_OUT broadcastInviteEvent sessionId=" + sessionId);
                        mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(sessionId, LordedexMeInviteEventTypes.REQUEST_TIME_OUT, activeSession.getMediaType(), "Register"));
                        cleareConferenceList();
                    }
                    break;
                case RTMP_CALL_EVENT_TYPE_MISSEDCALL:
                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent MISSEDCALL sessionId=" + sessionId);
                    // A missed call needs a number or a name. The missing one is copied from the
                    // other. With both absent, it returns 0 and nothing is recorded.
                    if (displayNumber != null || displayName != null) {
                        if (displayNumber == null) {
                            displayNumber = displayName;
                        } else if (displayName == null) {
                            displayName = displayNumber;
                        }

                        // Recorded only when no session with this id exists. A temporary session
                        // supplies the contact number and the fallback start time, and it is
                        // released afterwards.
                        if (LordedexMeAVSession.getSession(sessionId) == null) {
                            activeSession = LordedexMeAVSession.takeIncomingSession(new CallSession(sessionId), RtmpMediaType.rtmp_media_audiovideo, displayNumber, displayName);
                            String localNumber = activeSession.getContactNumber();
                            if (localNumber == null) {
                                return 0;
                            }
                            if (localNumber.startsWith("87") || localNumber.startsWith("+87")) {
                                LordedexMeContact local_contact = LordedexMeEngine.getInstance().getContactService().getContactByE164Number(activeSession.getContactNumber());
                                ILordedexMeStorageService storageService = LordedexMeEngine.getInstance().getStorageService();
                                String contactNumber = activeSession.getContactNumber();
                                if (local_contact != null || storageService.getRecentInfo(activeSession.getContactNumber()) != null || storageService.getMessages(contactNumber, 1, 0).size() > 0) {
                                    localNumber = activeSession.getContactNumber();
                                }
                            }

                            LordedexMeRecent recent = new LordedexMeRecent();
                            recent.setAliasNumber(activeSession.getContactNumber());
                            recent.setDisplayNumber(localNumber);
                            recent.setCallId(sessionId);
                            // The event's call time is used when it is positive; otherwise the
                            // temporary session's start time.
                            recent.setStartTime(callTime > 0 ? callTime : activeSession.getStartTime());
                            recent.setStatus(LordedexMeRecentStatus.MISSED);
                            mSignallingService.addCallToHistory(recent);


                            activeSession.setState(LordedexMeInviteSession.InviteState.TERMINATED);
                            LordedexMeLog.i("LordedexMeAVSession_log_remove", "remove_2 " + activeSession.getId());
                            LordedexMeAVSession.releaseSession(activeSession);
                            // Threads waiting on this session object are woken after it is
                            // released.
                            synchronized (activeSession) {
                                activeSession.notifyAll();
                            }
                        } else {
                            LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent MISSEDCALL: ERROR active session already exist with sessionId=" + sessionId);
                            return 0;
                        }
                    } else return 0;
                    break;

                case RTMP_CALL_EVENT_TYPE_RINGING:
                case RTMP_CALL_EVENT_TYPE_RINGING_WM:

                    LordedexMeLog.i(TAG, "PING-PONG RTMP_CALL_EVENT_TYPE_RINGING sessionId = " + sessionId);
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED) {
                        LordedexMeLog.i(TAG, "PING-PONG RTMP_CALL_EVENT_TYPE_RINGING broadcastInviteEvent sessionId = " + sessionId);
                        mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(activeSession.getId(), LordedexMeInviteEventTypes.RINGING, activeSession.getMediaType(), "Register"));
                    }

                    break;
                case RTMP_CALL_EVENT_TYPE_OUTGOINGCALL:
                    // The session is found by predicate, not by the event id: the first active
                    // session held on neither side. The event's id is still the one broadcast.
                    activeSession = LordedexMeAVSession.getSession(new LordedexMePredicate<LordedexMeAVSession>() {
                        @Override
                        public boolean apply(LordedexMeAVSession session) {
                            return session != null && session.isActive() && !session.isLocalHeld() && !session.isRemoteHeld();
                        }
                    });
                    if (activeSession != null) {
                        mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(sessionId, LordedexMeInviteEventTypes.OUTGOING, activeSession.getMediaType(), "Register"));
                    }
                    break;
                case RTMP_CALL_EVENT_TYPE_OUTGOINGSECRET:
                    activeSession = LordedexMeAVSession.getSession(new LordedexMePredicate<LordedexMeAVSession>() {
                        @Override
                        public boolean apply(LordedexMeAVSession session) {
                            return session != null && session.isActive() && !session.isLocalHeld() && !session.isRemoteHeld();
                        }
                    });
                    if (activeSession != null) {
                        mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(sessionId, LordedexMeInviteEventTypes.SECRET_OUTGOING, activeSession.getMediaType(), "Register"));
                    }
                    break;
                case RTMP_CALL_EVENT_TYPE_REMOTE_HOLD:
                    LordedexMeLog.i(TAG, "PING-PONG REMOTE_HOLD sessionId = " + sessionId);
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    // Remote hold is applied only when the session is not already held, so
                    // duplicate hold events are ignored. Unhold below needs the held state.
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED && !activeSession.isRemoteHeld()) {
                        LordedexMeLog.i(TAG, "PING-PONG REMOTE_HOLD REMOTE_HOLD=TRUE sessionId = " + sessionId);
                        activeSession.remoteHold();
                        mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(activeSession.getId(), LordedexMeInviteEventTypes.REMOTE_HOLD, activeSession.getMediaType(), "Register"));
                    }
                    break;
                case RTMP_CALL_EVENT_TYPE_REMOTE_UNHOLD:

                    LordedexMeLog.i(TAG, "PING-PONG REMOTE_RESUME sessionId = " + sessionId);
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED && activeSession.isRemoteHeld()) {
                        LordedexMeLog.i(TAG, "PING-PONG REMOTE_HOLD REMOTE_RESUME=TRUE sessionId = " + sessionId);
                        activeSession.remoteUnHold();
                        mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(activeSession.getId(), LordedexMeInviteEventTypes.REMOTE_RESUME, activeSession.getMediaType(), "Register"));
                    }
                    break;

                case RTMP_CALL_EVENT_TYPE_LOCAL_HOLD_OK:

                    LordedexMeLog.i(TAG, "PING-PONG RTMP_CALL_EVENT_TYPE_LOCAL_HOLD_OK sessionId = " + sessionId);
                    // Local hold and resume confirmations are only broadcast; session state is
                    // left as it is.
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED) {
                        LordedexMeLog.i(TAG, "PING-PONG RTMP_CALL_EVENT_TYPE_LOCAL_HOLD_OK broadcastInviteEvent sessionId = " + sessionId);
                        mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(activeSession.getId(), LordedexMeInviteEventTypes.LOCAL_HOLD_OK, activeSession.getMediaType(), "Register"));
                    }
                    break;

                case RTMP_CALL_EVENT_TYPE_LOCAL_RESUME_OK:

                    LordedexMeLog.i(TAG, "PING-PONG RTMP_CALL_EVENT_TYPE_LOCAL_RESUME_OK sessionId = " + sessionId);
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED) {
                        LordedexMeLog.i(TAG, "PING-PONG RTMP_CALL_EVENT_TYPE_LOCAL_RESUME_OK broadcastInviteEvent sessionId = " + sessionId);
                        mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(activeSession.getId(), LordedexMeInviteEventTypes.LOCAL_RESUME_OK, activeSession.getMediaType(), "Register"));
                    }
                    break;

                case RTMP_STATUS_CLOSE_ANSWERING:

                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent RTMP_STATUS_CLOSE_ANSWERING sessionId=" + sessionId);
                    // The answering side is closed: the session is terminated under its own lock,
                    // recorded, and broadcast as CLOSE_ANSWERING.
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED) {
                        synchronized (activeSession) {
                            activeSession.setConnectionState(LordedexMeSignallingSession.ConnectionState.TERMINATED);
                            activeSession.setState(LordedexMeInviteSession.InviteState.TERMINATED);
                            if (activeSession.getChannelJid() == null) {
                                mSignallingService.addCallToHistory(activeSession.getLordedexMeRecent());
                            } else {
                                mSignallingService.addCallToHistoryForChannel(activeSession, activeSession.getLordedexMeRecent());
                            }
                            mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(sessionId, LordedexMeInviteEventTypes.CLOSE_ANSWERING, activeSession.getMediaType(), "Register"));
                            cleareConferenceList();
                        }
                    }
                    break;
                case RTMP_STATUS_CLOSE_CALL_RESULT:

                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent RTMP_STATUS_CLOSE_CALL_RESULT sessionId=" + sessionId);
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED) {
                        synchronized (activeSession) {
                            activeSession.setConnectionState(LordedexMeSignallingSession.ConnectionState.TERMINATED);
                            activeSession.setState(LordedexMeInviteSession.InviteState.TERMINATED);
                            if (activeSession.getChannelJid() == null) {
                                mSignallingService.addCallToHistory(activeSession.getLordedexMeRecent());
                            } else {
                                mSignallingService.addCallToHistoryForChannel(activeSession, activeSession.getLordedexMeRecent());
                            }
                            // Besides ending the call, a connection probe thread is started. It
                            // checks that the link still answers and wakes the connect thread if
                            // not.
                            mSignallingService.checkConnectionCallFailed();
                            mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(sessionId, LordedexMeInviteEventTypes.CLOSE_CALL_RESULT, activeSession.getMediaType(), "Register"));
                            cleareConferenceList();
                        }
                    }
                    break;
                case RTMP_CHAT_EVENT_TYPE_SYSTEM_SERVICE_MSG:
                    LordedexMeLog.i(TAG, "RTMP_CHAT_EVENT_TYPE_SYSTEM_SERVICE_MSG");
                    // System service messages go to the messaging service together with the event
                    // type's ordinal.
                    LordedexMeMessagingService.getInstance().handleMessage(new MessageEvent(event.getMessageType(), type.getOrdinal()));
                    break;
                case RTMP_STATUS_EVENT_INITMEDIA:

                    LordedexMeLog.i(TAG, "PING-PONG RTMP_STATUS_EVENT_INITMEDIA sessionId = " + sessionId);
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    // Media is started for a live session only; terminated or unknown ids are
                    // ignored.
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED) {
                        activeSession.initMedia();
                    }
                    break;
                case RTMP_STATUS_EVENT_NOAUDIO:

                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent RTMP_STATUS_EVENT_NOAUDIO sessionId=" + sessionId);
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    // A no-audio report is ignored while the call is held on either side.
                    // Otherwise the call ends with its traffic bytes recorded.
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED && !activeSession.isRemoteHeld() && !activeSession.isLocalHeld()) {
                        activeSession.setConnectionState(LordedexMeSignallingSession.ConnectionState.TERMINATED);
                        activeSession.setState(LordedexMeInviteSession.InviteState.TERMINATED);
                        LordedexMeRecent recent = activeSession.getLordedexMeRecent();
                        recent.setCallTrafficBytes(LordedexMeWrapper.getLastCallTrafficBytes());
                        if (activeSession.getChannelJid() == null) {
                            mSignallingService.addCallToHistory(recent);
                        } else {
                            mSignallingService.addCallToHistoryForChannel(activeSession, recent);
                        }
                        mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(sessionId, LordedexMeInviteEventTypes.NO_AUDIO, activeSession.getMediaType(), "Register"));
                        cleareConferenceList();
                    }
                    break;

                case RTMP_STATUS_EVENT_AUDIO:
                    // Marks audio as received on a live session and broadcasts AUDIO.
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED) {
                        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent RTMP_STATUS_EVENT_AUDIO sessionId=" + sessionId);
                        activeSession.setAudioEventReceived(true);
                        mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(sessionId, LordedexMeInviteEventTypes.AUDIO, activeSession.getMediaType(), "Register"));
                    }
                    break;
                case RTMP_STATUS_EVENT_VIDEO_ON:
                    LordedexMeLog.i(TAG, "AppSignaligService!!!!!!!!! +++ VIDEO_ON +++++ " + type);
                    LordedexMeLog.i(TAG, "AppSignaligService!!!!!!!!! +++ VIDEO_ON +++++ " + isbData);
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED) {
                        // The event's boolean data is passed as the broadcast message text.
                        mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(activeSession.getId(), LordedexMeInviteEventTypes.VIDEO_ON, activeSession.getMediaType(), String.valueOf(isbData)));
                    }
                    break;

                case RTMP_EVENT_RESULT_CALL:
                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent RTMP_EVENT_RESULT_CALL sessionId=" + sessionId);
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED) {
                        mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(sessionId, LordedexMeInviteEventTypes.RESULT_CALL, activeSession.getMediaType(), "Register"));
                    }
                    break;
                case RTMP_CALL_EVENT_TYPE_NOT_ACCEPTABLE_HERE:
                case RTMP_CALL_EVENT_TYPE_TEMPORARILY_UNAVAILABLE:

                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent UNAVAILABLE sessionId=" + sessionId);
                    // Both unavailable types set only the invite state to TERMINATED and record
                    // the call with its traffic bytes.
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED) {
                        activeSession.setState(LordedexMeInviteSession.InviteState.TERMINATED);
                        LordedexMeRecent recent = activeSession.getLordedexMeRecent();
                        recent.setCallTrafficBytes(LordedexMeWrapper.getLastCallTrafficBytes());
                        if (activeSession.getChannelJid() == null) {
                            mSignallingService.addCallToHistory(recent);
                        } else {
                            mSignallingService.addCallToHistoryForChannel(activeSession, recent);
                        }
                        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent UNAVAILABLE broadcastInviteEvent sessionId=" + sessionId);
                        mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(sessionId, LordedexMeInviteEventTypes.UNAVAILABLE, activeSession.getMediaType(), "Register"));
                        cleareConferenceList();
                    }
                    break;
                case RTMP_CALL_EVENT_TYPE_NOT_FOUND:
                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent NOT_FOUND sessionId=" + sessionId);
                    // Not found: same handling as unavailable, broadcast as NOT_FOUND.
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED) {
                        activeSession.setState(LordedexMeInviteSession.InviteState.TERMINATED);
                        LordedexMeRecent recent = activeSession.getLordedexMeRecent();
                        recent.setCallTrafficBytes(LordedexMeWrapper.getLastCallTrafficBytes());
                        if (activeSession.getChannelJid() == null) {
                            mSignallingService.addCallToHistory(recent);
                        } else {
                            mSignallingService.addCallToHistoryForChannel(activeSession, recent);
                        }
                        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent NOT_FOUND broadcastInviteEvent sessionId=" + sessionId);
                        mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(sessionId, LordedexMeInviteEventTypes.NOT_FOUND, activeSession.getMediaType(), "Register"));
                        cleareConferenceList();
                    }
                    break;

                case RTMP_CALL_EVENT_TYPE_FAILED:

                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent FAILED sessionId=" + sessionId);
                    // Failed: the session is terminated on both states, recorded and broadcast as
                    // FAILED.
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED) {
                        activeSession.setConnectionState(LordedexMeSignallingSession.ConnectionState.TERMINATED);
                        activeSession.setState(LordedexMeInviteSession.InviteState.TERMINATED);
                        if (activeSession.getChannelJid() == null) {
                            mSignallingService.addCallToHistory(activeSession.getLordedexMeRecent());
                        } else {
                            mSignallingService.addCallToHistoryForChannel(activeSession, activeSession.getLordedexMeRecent());
                        }
                        mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(sessionId, LordedexMeInviteEventTypes.FAILED, activeSession.getMediaType(), "Register"));
                        cleareConferenceList();
                    }
                    break;
                case RTMP_STATUS_EVENT_ACTIVITY:
                    // The active-users byte array is passed on unchanged to the UI broadcast.
                    mSignallingService.broadcastUIEvent(event.getActiveUsersArr());
                    break;
                case RTMP_CALL_EVENT_TYPE_STATUS:
                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent INFO sessionId=" + sessionId);
                    activeSession = LordedexMeAVSession.getSession(sessionId);
                    if (activeSession != null && activeSession.getConnectionState() != LordedexMeSignallingSession.ConnectionState.TERMINATED) {
                        LordedexMeLog.i(TAG, "RTMP_CALL_EVENT_TYPE_STATUS Session" + activeSession);
                        LordedexMeLog.i(TAG, "RTMP_CALL_EVENT_TYPE_STATUS Session Id" + activeSession.getId());
                        // The status text from the event is stored on the live session before INFO
                        // is broadcast.
                        activeSession.setCallInfo(event.getMessageType());
                        LordedexMeLog.i(TAG, "RTMP_CALL_EVENT_TYPE_STATUS INFO" + event.getMessageType());
                        mSignallingService.broadcastInviteEvent(new LordedexMeInviteEventArgs(sessionId, LordedexMeInviteEventTypes.INFO, activeSession.getMediaType(), "Register"));
                    }
                    break;
                default:
                    break;
            }
            return 0;
        }
    }

    /**
     * Holds the single instance. It is created when this class is first initialised, which the JVM
     * does once, on the first getInstance() call.
     */
    private static class InstanceHolder {
        private static final LordedexMeSignalingService instance = new LordedexMeSignalingService();
    }
}
