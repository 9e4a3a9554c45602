package com.zalrebex.lordedex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;

import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.Tracker;
import com.zalrebex.lordedex.screens.update.SaveVersionCodeForUpdate.SaveVersionCodeForUpdate;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.AnalyticsEventsNew;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The legacy screens' application: LordedexApplication extends it, so getApplication() of a legacy
 * screen is this class.
 */
public class LordedexMeMainApplication extends LordedexMeApplication {

    private static PowerManager.WakeLock powerLock;
    private static volatile Bitmap defaultBackground;
    private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    /**
     * The app's analytics trackers.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A call invite arriving while no invite receiver is registered opens WakeUpActivity through it.
        setNativeListener(NativeListenerIMP.getInstance());
        // The legacy screens log their events through these two from the start on.
        AnalyticsEvents.getInstance().init(this);
        AnalyticsEventsNew.getInstance().init(this);
    }

    public static LordedexMeMainApplication getInstance() {
        return (LordedexMeMainApplication) LordedexMeApplication.getInstance();
    }

    public static Context getContext() {
        return LordedexMeApplication.getContext();
    }

    /**
     * Keeps the CPU running during a call; releasePowerLock ends it.
     */
    public static synchronized void acquirePowerLock() {
        if (powerLock == null) {
            PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            powerLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "lordedex:call");
            powerLock.setReferenceCounted(false);
        }
        if (!powerLock.isHeld()) {
            powerLock.acquire();
        }
    }

    public static synchronized void releasePowerLock() {
        if (powerLock != null && powerLock.isHeld()) {
            powerLock.release();
        }
    }

    /**
     * Shows on the app icon the unread messages and the missed calls, through the launchers'
     * badge broadcast. A launcher that doesn't know the broadcast ignores it.
     */
    public static void setAppIconBadge(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        LordedexMeEngine engine = LordedexMeEngine.getInstance();
        int count = engine.getStorageService().totalUnreadMessages()
                + engine.getConfigurationService().getInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);
        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeIntent.putExtra("badge_count", count);
        badgeIntent.putExtra("badge_count_package_name", context.getPackageName());
        badgeIntent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        context.sendBroadcast(badgeIntent);
    }

    /**
     * The analytics tracker of that name, made on first use.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            trackers.put(trackerId, new Tracker(trackerId.name()));
        }
        return trackers.get(trackerId);
    }

    /**
     * Ends the Facebook session of the app on sign-out, so the next user starts without it.
     */
    public static void callFacebookLogout(Activity activity) {
        LoginManager.getInstance().logOut();
    }

    /**
     * False when the server asked for a newer version of the app than this one.
     */
    public boolean checkForUpdates() {
        return new SaveVersionCodeForUpdate().getVersionCodeForUpdate() <= getVersionCode();
    }

    /**
     * The chat background chosen for every chat: a file path, or the name of one of the app's
     * backgrounds.
     */
    public static String getDefaultBackgroundPath() {
        return LordedexMeEngine.getInstance().getStorageService().getStringSetting("DEFAULT_BACKGROUND_PATH", "");
    }

    /**
     * The default chat background, once loadDefaultBackgroundRunnable has loaded it.
     */
    public static Bitmap getDefaultBackground() {
        return defaultBackground;
    }

    /**
     * Loads the default chat background in the background: from its file, or from the app's
     * backgrounds in the assets.
     */
    public static void loadDefaultBackgroundRunnable() {
        new Thread(() -> {
            String path = getDefaultBackgroundPath();
            if (new File(path).exists()) {
                defaultBackground = LordedexMeFileUtils.getChatDefaultBackgroundBitmap(path, false);
                return;
            }
            try (InputStream stream = getContext().getAssets().open(LordedexMeFileUtils.getBackgroundsBucketDestination() + "/" + path)) {
                defaultBackground = BitmapFactory.decodeStream(stream);
            } catch (IOException e) {
                defaultBackground = null;
            }
        }).start();
    }
}
