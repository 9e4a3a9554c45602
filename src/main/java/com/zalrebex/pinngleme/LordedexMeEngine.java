/*
 * Central engine that hands out the app's service singletons, drives their start and stop, keeps
 * clock offsets, and sends HTTP wake-up requests in the background. start() enqueues a one-time
 * WorkManager job for the native service class and starts configuration. start2() then starts
 * storage, contact, recent, sound, media routing, sticker, block, profile and mute, and stop()
 * stops those services plus messaging, signalling, network and async tasks before clearing both
 * started flags. Each service getter re-fetches its singleton through getInstance() into a cached
 * field, so nulling fields only drops references. Static fields hold the server and NTP time
 * offsets that every caller shares.
 */
package com.zalrebex.pinngleme;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.os.IBinder;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.zalrebex.pinngleme.core.services.BlockContactService;
import com.zalrebex.pinngleme.core.services.IHttpRegistrationService;
import com.zalrebex.pinngleme.core.services.ILordedexMeAsyncTasksService;
import com.zalrebex.pinngleme.core.services.ILordedexMeConfigurationService;
import com.zalrebex.pinngleme.core.services.ILordedexMeContactService;
import com.zalrebex.pinngleme.core.services.ILordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.ILordedexMeMuteService;
import com.zalrebex.pinngleme.core.services.ILordedexMeNetworkService;
import com.zalrebex.pinngleme.core.services.ILordedexMeProfileService;
import com.zalrebex.pinngleme.core.services.ILordedexMeRecentService;
import com.zalrebex.pinngleme.core.services.ILordedexMeSignalingService;
import com.zalrebex.pinngleme.core.services.ILordedexMeSoundService;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;
import com.zalrebex.pinngleme.core.services.LordedexMeBackgroundService;
import com.zalrebex.pinngleme.core.services.LordedexMeMediaRoutingService;
import com.zalrebex.pinngleme.core.services.LordedexMeStickerService;
import com.zalrebex.pinngleme.core.services.impl.BlockContactServiceImpl;
import com.zalrebex.pinngleme.core.services.impl.HttpRegistrationServiceImpl;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeAsyncTasksService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeBackgroundServiceImpl;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeConfigurationService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeContactService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMediaRoutingServiceImpl;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMuteService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeNetworkService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeRecentService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeSignalingService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeSoundService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStickerServiceImpl;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.List;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class LordedexMeEngine {

    private static final String TAG=LordedexMeEngine.class.getCanonicalName();
    public static String FileUrlPath = "__";
    /**
     * Protected static, so subclasses and package classes can set the instance that getInstance()
     * returns.
     */
    protected static LordedexMeEngine sInstance;
    /**
     * Guards for start() and start2(): once either is true, a repeat call returns true without
     * starting anything again; stop() clears both.
     */
    protected boolean mStarted, mStarted2;
    protected ServiceConnection mServerConn;
    /**
     * Null when the application context was unavailable at construction, which is why stop()
     * checks it before cancelling notifications.
     */
    protected final NotificationManagerCompat mNotifManager;
    protected Activity mMainActivity;
    protected ILordedexMeAsyncTasksService mLordedexMeAsyncTasksService;
    protected ILordedexMeConfigurationService mConfigurationService;
    protected ILordedexMeMessagingService mLordedexMeMessagingService;
    protected ILordedexMeRecentService mLordedexMeRecentService;
    protected ILordedexMeContactService mLordedexMeContactService;
    protected ILordedexMeStorageService mStorageService;
    protected ILordedexMeNetworkService mNetworkService;
    protected ILordedexMeSignalingService mSignallingService;
    protected ILordedexMeSoundService mSoundService;
    protected LordedexMeMediaRoutingService pinnglemeMediaRoutingService;
    protected LordedexMeStickerService pinnglemeStickerStorageService;
    protected LordedexMeBackgroundServiceImpl pinnglemeBackgroundService;
    protected BlockContactService pinnglemeBlockContactService;
    /**
     * Volatile, so a reference written by one thread's getter call is visible to other threads;
     * the getter still overwrites it on every call.
     */
    private volatile ILordedexMeProfileService mLordedexMeProfileService;
    protected volatile ILordedexMeMuteService mLordedexMeMuteService;
    private volatile IHttpRegistrationService mAppRegistrationService;

    /**
     * Starts true; only setBackGroundMode() changes it.
     */
    protected boolean mBackGroundMode = true;
    /**
     * Process-wide clock state: registerTime and registerTimeDelta come from
     * calculateClientServerTimeDelta(), and networkTime and networkTimeDelta come from the NTP
     * query; all stay 0 until those run.
     */
    private static long registerTime = 0, registerTimeDelta = 0, networkTime = 0, networkTimeDelta = 0;
    /**
     * Kept apart from mMainActivity; setBackGroundMode() passes it as the context when it checks
     * the native service.
     */
    private Activity currentActivity;

    /**
     * The application context is needed here only to build the notification manager.
     */
    protected LordedexMeEngine() {
        mServerConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                LordedexMeLog.d(TAG, "onServiceDisconnected");
            }
            @Override
            public void onServiceConnected(ComponentName arg0, IBinder arg1) {
                LordedexMeLog.d(TAG,"onServiceConnected");
            }
        };

        Context context = LordedexMeApplication.getContext();
        mNotifManager = context == null ? null : NotificationManagerCompat.from(context);
    }

    /**
     * Each copy is handled on its own, because deployCertFile catches its own errors, so a failure
     * on the first file does not stop the second.
     */
    public static void initialize(String filePath, AssetManager assetManager) {
        deployCertFile(filePath, "public.pem", assetManager);
        deployCertFile(filePath, "public-packet.pem", assetManager);
    }

    private static void deployCertFile(String path, String certFileName, AssetManager assetManager) {
        try {
            // The path is joined with a slash, e.g. "/data/files" and "public.pem" give
            // "/data/files/public.pem".
            File file = new File(String.format("%s/%s", path, certFileName));
            // An existing file is never replaced, so a changed asset reaches disk only after the
            // old file is deleted.
            if (!file.exists()) {
                // Try-with-resources closes both streams even when the copy throws.
                try (InputStream inputStream = assetManager.open(certFileName);
                     OutputStream outputStream = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int read;
                    // read() returns -1 at end of stream, and each pass writes only the bytes
                    // read, e.g. a 2500-byte asset goes out as 1024, 1024 and 452.
                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }
                    outputStream.flush();
                }
            }
        } catch (IOException e) {
            LordedexMeLog.e("Error 5", e.getLocalizedMessage());
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns the static field as it stands, with no lazy creation, so callers get null if it has
     * not been set.
     */
    public static LordedexMeEngine getInstance() {
        return sInstance;
    }

    public boolean start() {
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | start() : 1");
        LordedexMeLog.i(TAG, "Engine start");
        // Returning early keeps a second call from enqueuing a duplicate worker job.
        if (mStarted) {
            LordedexMeLog.i(TAG, "Engine start mStarted");
            return true;
        }

        // The worker class comes from getNewNativeServiceClass(), so a subclass can swap it; the
        // tag lets WorkManager find or cancel the job by name.
        OneTimeWorkRequest lordedexMeWorkRequest = new OneTimeWorkRequest.Builder(getNewNativeServiceClass()).addTag("LordedexMeEngine").build();
        WorkManager.getInstance().enqueue(lordedexMeWorkRequest);

        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | start() : 2");
        // Its result becomes start()'s return value, but mStarted is set whatever this returns, so
        // later calls take the early return.
        boolean started = getConfigurationService().start();

        LordedexMeLog.i(TAG, "start");

        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | start() : 8");

        mStarted = true;

        return started;
    }

    public boolean start2() {
        LordedexMeLog.i(TAG, "Engine start2");
        if (mStarted2) {
            LordedexMeLog.i(TAG, "Engine start2 mStarted2");
            return true;
        }

        LordedexMeLog.i(TAG, "start2");
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | start2() : 1");

        boolean started2 = true;

        // Using &= runs every start() even after one returns false, so all of these services are
        // started and the result is false if any of them failed.
        started2 &= getStorageService().start();
        started2 &= getContactService().start();
        started2 &= getRecentService().start();
        started2 &= getSoundService().start();
        started2 &= getLordedexMeMediaRoutingService().start();
        started2 &= getLordedexMeStickerService().start();
        started2 &= getLordedexMeBlockContactService().start();
        started2 &= getLordedexMeProfileService().start();
        started2 &= getLordedexMeMuteService().start();

        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | start2() : 2");
        mStarted2 = true;
        LordedexMeLog.i(TAG, "Engine start2 success");
        return started2;
    }

    /**
     * Synchronized with isStarted() and setBackGroundMode(); an engine that was never started
     * reports success without touching any service.
     */
    public synchronized boolean stop() {
        if (!mStarted) {
            return true;
        }
        // Non-short-circuit & calls every stop() even when an earlier one fails; the result is
        // true only if all of them succeed.
        boolean stopped = getMessagingService().stop() & getContactService().stop()
                & getConfigurationService().stop() & getStorageService().stop()
                & getSignallingService().stop() & getSoundService().stop()
                & getNetworkService().stop() & getRecentService().stop()
                & getAsyncTasksService().stop() & getLordedexMeMediaRoutingService().stop()
                & getLordedexMeStickerService().stop()
                & getLordedexMeBlockContactService().stop()
                & getLordedexMeProfileService().stop()
                & getLordedexMeMuteService().stop()
                ;
        if (!stopped) {
            LordedexMeLog.e(TAG, "Failed to stop services");
        }
        // These assignments only clear cached references; the matching getters fetch getInstance()
        // again on their next use.
        mConfigurationService = null;
        mNetworkService = null;
        mSignallingService = null;
        mSoundService = null;
        mStorageService = null;
        mLordedexMeContactService = null;
        mLordedexMeMessagingService = null;
        mLordedexMeRecentService = null;
        mLordedexMeMuteService = null;
        if (mNotifManager != null) {
            mNotifManager.cancelAll();
        }
        // Both flags are reset, so the next start() and start2() run in full again.
        mStarted = false;
        mStarted2 = false;

        return stopped;
    }

    public synchronized boolean isStarted() {
        return mStarted;
    }

    public void setMainActivity(Activity activity) {
        mMainActivity = activity;
    }

    public Activity getMainActivity() {
        return mMainActivity;
    }

    /**
     * Prefers the registered activity and falls back to the application context, which is itself
     * null if the application has none.
     */
    public Context getMainContext() {
        if (mMainActivity != null) {
            return mMainActivity;
        } else {
            return LordedexMeApplication.getContext();
        }
    }

    /**
     * This and the service getters below re-read the singleton on every call and cache it in the
     * field, so the field holds the result of the last lookup.
     */
    public ILordedexMeAsyncTasksService getAsyncTasksService() {
        mLordedexMeAsyncTasksService = LordedexMeAsyncTasksService.getInstance();
        return mLordedexMeAsyncTasksService;
    }

    public ILordedexMeConfigurationService getConfigurationService() {
        mConfigurationService = LordedexMeConfigurationService.getInstance();
        return mConfigurationService;
    }

    public ILordedexMeMessagingService getMessagingService() {
        mLordedexMeMessagingService = LordedexMeMessagingService.getInstance();
        return mLordedexMeMessagingService;
    }

    public ILordedexMeRecentService getRecentService() {
        mLordedexMeRecentService = LordedexMeRecentService.getInstance();
        return mLordedexMeRecentService;
    }

    public ILordedexMeContactService getContactService() {
        mLordedexMeContactService = LordedexMeContactService.getInstance();
        return mLordedexMeContactService;
    }

    public ILordedexMeStorageService getStorageService() {
        mStorageService = LordedexMeStorageService.getInstance();
        return mStorageService;
    }

    public ILordedexMeNetworkService getNetworkService() {
        mNetworkService = LordedexMeNetworkService.getInstance();
        return mNetworkService;
    }

    public ILordedexMeSignalingService getSignallingService() {
        mSignallingService = LordedexMeSignalingService.getInstance();
        return mSignallingService;
    }

    public ILordedexMeSoundService getSoundService() {
        mSoundService = LordedexMeSoundService.getInstance();

        return mSoundService;
    }

    public LordedexMeMediaRoutingService getLordedexMeMediaRoutingService() {
        pinnglemeMediaRoutingService = LordedexMeMediaRoutingServiceImpl.getInstance();
        return pinnglemeMediaRoutingService;
    }

    public LordedexMeStickerService getLordedexMeStickerService() {
        pinnglemeStickerStorageService = LordedexMeStickerServiceImpl.getInstance();
        return pinnglemeStickerStorageService;
    }

    public LordedexMeBackgroundService getLordedexMeBackgroundService() {
        pinnglemeBackgroundService = LordedexMeBackgroundServiceImpl.getInstance();
        return pinnglemeBackgroundService;
    }

    public ILordedexMeProfileService getLordedexMeProfileService() {
        mLordedexMeProfileService = LordedexMeProfileServiceImpl.getInstance();
        return mLordedexMeProfileService;
    }

    public IHttpRegistrationService getRegistrationService() {
        mAppRegistrationService = HttpRegistrationServiceImpl.getInstance();
        return mAppRegistrationService;
    }

    public BlockContactService getLordedexMeBlockContactService() {
        pinnglemeBlockContactService = BlockContactServiceImpl.getInstance();
        return pinnglemeBlockContactService;
    }

    public ILordedexMeMuteService getLordedexMeMuteService() {
        mLordedexMeMuteService = LordedexMeMuteService.getInstance();
        return mLordedexMeMuteService;
    }

    /**
     * Overridable hooks: start() enqueues the class from getNewNativeServiceClass(), and
     * setBackGroundMode() checks the one from getNativeServiceClass().
     */
    public Class<? extends LordedexMeNativeService> getNativeServiceClass() {
        return LordedexMeNativeService.class;
    }

    public Class<? extends NewLordedexMeNativeService> getNewNativeServiceClass() {
        return NewLordedexMeNativeService.class;
    }

    /**
     * Logs whether the native service is running, checked with the current activity as context,
     * before it stores the flag.
     */
    public synchronized void setBackGroundMode(boolean bm) {
        LordedexMeLog.i(TAG,"!!!!!Set Background mode="+bm);
        LordedexMeLog.i(TAG,String.valueOf(LordedexMeNativeService.isMyServiceRunning(getNativeServiceClass(),getCurrentActivity())));
        mBackGroundMode = bm;
    }

    public boolean isBackGroundMode(){
        return  mBackGroundMode;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * Raw local-minus-server offset in milliseconds; 0 until a server time has been recorded.
     */
    public static long getServerSyncTimeDelta() {
        return registerTimeDelta;
    }

    /**
     * Local-minus-NTP offset in milliseconds; 0 until a network time query succeeds.
     */
    public static long getNetworkSyncTimeDelta() {
        return networkTimeDelta;
    }

    /**
     * Only a positive delta is applied: with a delta of 1900 and a local time of 10,000 it returns
     * 8,100, while a zero or negative delta returns the local time unchanged.
     */
    public static long getServerSyncTime() {
        if (registerTimeDelta > 0) {
            return System.currentTimeMillis() - registerTimeDelta;
        } else {
            return System.currentTimeMillis();
        }
    }

    /**
     * Values of zero or below are ignored, leaving both registerTime and the delta as they were.
     */
    public static void calculateClientServerTimeDelta(long newTime) {
        if (newTime <= 0) {
            return;
        }
        registerTime = newTime;
        // A stored delta whose magnitude is between 1 and 199 ms is kept and only logged; a delta
        // of 0 or one of 200 ms or more is recomputed from the new server time.
        if (Math.abs(registerTimeDelta) > 0 && Math.abs(registerTimeDelta) < 200) {
            LordedexMeLog.i(TAG, "server time = " + registerTime + ", calculated delta = " + registerTimeDelta);
        } else {
            long delta = System.currentTimeMillis() - registerTime;
            // The server time is reduced by 900 ms before the difference is taken: with a local
            // time of 10,000 and a server time of 9,000, delta logs as 1000 and the stored delta
            // becomes 1900.
            registerTimeDelta = System.currentTimeMillis() - (registerTime - 900);
            LordedexMeLog.i(TAG, "server time = " + registerTime + ", delta = " + delta + ", corrected delta = " + registerTimeDelta);
        }
    }

    /**
     * The time server asked for the network time (a test run points it at this machine).
     */
    public static String networkTimeHost = "time-a.nist.gov";

    /**
     * The query runs off the calling thread, so the network fields update some time after this
     * method returns.
     */
    public static void calculateClientNetworkTimeDelta() {
        Runnable getNetworkTimeDeltaRequest = new Runnable() {
            @Override
            public void run() {
                NTPUDPClient timeClient = new NTPUDPClient();
                InetAddress inetAddress = null;
                try {
                    // The timeout is in milliseconds, so a silent time server is given up on after
                    // 3 seconds.
                    timeClient.setDefaultTimeout(3000);
                    inetAddress = InetAddress.getByName(networkTimeHost);
                    TimeInfo timeInfo = timeClient.getTime(inetAddress);
                    // Uses the time at which the server received the request, taken from the reply
                    // message, as the network time.
                    long returnTime = timeInfo.getMessage().getReceiveTimeStamp().getTime();
                    networkTime = returnTime;
                    // Positive when the local clock is ahead: a local time of 1,000,500 against a
                    // server time of 1,000,000 gives 500.
                    networkTimeDelta = System.currentTimeMillis() - returnTime;
                    LordedexMeLog.i(TAG, "network time = " + networkTime + ", delta = " + networkTimeDelta);
                } catch (IOException ex) {
                    LordedexMeLog.e("Error 1",ex.getLocalizedMessage());
                    LordedexMeLog.e(TAG, ex.toString());
                } finally {
                    // The client is closed in finally, so its socket is released on both success
                    // and failure.
                    timeClient.close();
                }
            }
        };
        // Submitted to the application's shared executor instead of a new thread.
        LordedexMeApplication.getInstance().getExecutorLinks().submit(getNetworkTimeDeltaRequest);
    }

    /**
     * Runs on a new thread, so the caller never blocks on the registration wait or the HTTP
     * request.
     */
    public void wakeUpAppForCheckCalls(String callId) {
        new Thread("wake up app thread") {
            @Override
            public void run() {
                super.run();
                LordedexMeLog.i(TAG, "wake up app request!!!!!!!!!!");
                // Checks registration once before the loop and again after each 3-second sleep.
                boolean rg = LordedexMeEngine.this.getSignallingService().isRegistered();
                int i = 0;
                while (!rg) {
                    i++;
                    // The counter reaches 6 after five sleeps, about 15 seconds, and the thread
                    // then returns without sending the request if signalling is still not
                    // registered.
                    if (i == 6) {
                        return;
                    }
                    synchronized (this) {
                        try {
                            sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            LordedexMeLog.e("Error 2",e.getLocalizedMessage());
                        }
                        rg = LordedexMeEngine.this.getSignallingService().isRegistered();
                    }
                }

                // Any exception from the lookup or the request is logged, and the thread ends.
                try {
                    LordedexMeHTTPServices httpService = LordedexMeHTTPServices.getInstance();
                    // A missing display name falls back to the empty default and is still sent.
                    String displayName = LordedexMeEngine.this.getConfigurationService().getString("IDENTITY_DISPLAY_NAME.com.beint.lordedex.core.c.b", "");
                    httpService.wakeUpForCheckCals(displayName, callId, false);
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, "Error 3"+e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Unlike the call check, this request does not wait for signalling registration before it is
     * sent.
     */
    public void wakeUpAppForSendRecentList(List<String> members, String roomId) {
        new Thread("wake up app thread") {
            @Override
            public void run() {
                super.run();
                LordedexMeLog.i(TAG, "wake up app request!!!!!!!!!!");
                try {
                    LordedexMeHTTPServices httpService = LordedexMeHTTPServices.getInstance();
                    String displayName = LordedexMeEngine.this.getConfigurationService().getString("IDENTITY_DISPLAY_NAME.com.beint.lordedex.core.c.b", "");
                    httpService.wakeUpForSendRecentList(displayName, members, roomId, false);

                } catch (Exception e) {
                    LordedexMeLog.e(TAG, "Error 4"+e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Records the call's answer deadline in storage, then reports the wait to the server, all on a
     * new thread.
     */
    public void waitCallAnswer(String callId, long duration, boolean canAnswer) {
        new Thread("wait call answer thread") {
            @Override
            public void run() {
                super.run();
                LordedexMeLog.i("ZGcmListener", "wait call answer request!!!!!!!!!!");
                long callerTimeDelta = duration;
                // The interval is stored as text, in the same units as duration.
                LordedexMeEngine.this.getStorageService().setSettings("CHECKING_TIMER_INTERVALcom.zalrebex.lordedex.core.c.b", String.valueOf(callerTimeDelta));
                // The deadline is the current time plus the duration, e.g. a duration of 30,000 at
                // a local time of 1,000,000 gives 1,030,000.
                long finalDuration = System.currentTimeMillis() + callerTimeDelta;
                // The deadline goes both into the shared constant and into the storage settings,
                // together with the call id.
                LordedexMeConstants.FINAL_DURATION = finalDuration;
                LordedexMeEngine.this.getStorageService().setSettings("CHECKING_DURATIONcom.beint.lordedex.core.c.b", String.valueOf(finalDuration));
                LordedexMeEngine.this.getStorageService().setSettings("CALL_IDcom.beint.lordedex.core.c.b", callId);
                LordedexMeLog.d("ZGcmListener", "saved final duration = " + finalDuration + "duration = " + callerTimeDelta);
                try {
                    LordedexMeHTTPServices httpService = LordedexMeHTTPServices.getInstance();
                    // Unlike the wake-up requests, the display name sent here carries a "pn"
                    // prefix.
                    String displayName = "pn" + LordedexMeEngine.this.getConfigurationService().getString("IDENTITY_DISPLAY_NAME.com.beint.lordedex.core.c.b", "");
                    // The request's result is only logged; it is not returned or acted on.
                    LordedexMeLog.d("ZGcmListener", "waitCallAnswer requestResult = " + httpService.waitCallAnswer(displayName, callId, canAnswer, false));
                } catch (Exception e) {
                    LordedexMeLog.d("ZGcmListener", "Error" + e.getMessage());
                }
            }
        }.start();


    }
}
