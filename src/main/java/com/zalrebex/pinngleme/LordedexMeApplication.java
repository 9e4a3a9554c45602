package com.zalrebex.pinngleme;

import android.app.Activity;
import com.zalrebex.pinngleme.core.services.LordedexMeCommonStorageService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeCommonStorageServiceImpl;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Display;
import android.view.WindowManager;

import com.zalrebex.pinngleme.core.NativeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The legacy code's application: its static front gives every legacy class the running
 * application. LordedexApplication (through LordedexMeMainApplication) is this class at run time.
 */
public class LordedexMeApplication extends Application {

    /**
     * The ABIs the engine's native library is built for.
     */
    private static final List<String> NATIVE_LIBRARY_ABIS = Arrays.asList("armeabi-v7a", "arm64-v8a", "x86", "x86_64");

    private static LordedexMeApplication instance;
    private static Handler mainHandler;
    private static NativeListener nativeListener;
    private static boolean inviteReceiverRegistered = false;
    private static int startedActivities = 0;

    private final ExecutorService executorLinks = Executors.newFixedThreadPool(2);
    private final ExecutorService executorSticker = Executors.newFixedThreadPool(2);
    private LordedexMeCommonStorageService commonStorageService;
    private final ExecutorService mainExecutor = new AbstractExecutorService() {
        @Override
        public void execute(Runnable command) {
            getMainHandler().post(command);
        }

        @Override
        public void shutdown() {
        }

        @Override
        public List<Runnable> shutdownNow() {
            return new ArrayList<>();
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return false;
        }
    };
    private boolean shouldShowRateUs = false;
    private AudioRecord audioRecord;

    public LordedexMeApplication() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static LordedexMeApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public ExecutorService getExecutorLinks() {
        return executorLinks;
    }

    public ExecutorService getExecutorSticker() {
        return executorSticker;
    }

    /**
     * The countries and the accounts of the device, shared by every user.
     */
    public synchronized LordedexMeCommonStorageService getLordedexMeCommonStorageService() {
        if (commonStorageService == null) {
            commonStorageService = new LordedexMeCommonStorageServiceImpl();
        }
        return commonStorageService;
    }

    /**
     * Runs the tasks on the main thread; unlike Context's, it also takes submit().
     */
    @Override
    public ExecutorService getMainExecutor() {
        return mainExecutor;
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static AudioManager getAudioManager() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * True while no activity of the app is started.
     */
    public static boolean isAppInBackground() {
        return startedActivities <= 0;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isDeviceScreenOn() {
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }

    public static void acquirePartialWakeLock(long timeout) {
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "lordedex:partial").acquire(timeout);
        }
    }

    public static Display getDefaultDisplay() {
        return ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * True when the device runs none of the ABIs the native library is built for.
     */
    public static boolean isArchVersionNotSupport() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (NATIVE_LIBRARY_ABIS.contains(abi)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The audio recorder must be built anew for every call on these devices.
     */
    public static boolean isAudioRecreateRequired() {
        return isXiaomi() || isHuawei();
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModelSDKString() {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    public static int getComputingPower() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static int getVersionCode() {
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            return (int) packageInfo.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The start permissions as the backend reads them: one digit per permission, 1 when granted.
     */
    public static String getStartPermissionsValues() {
        String[] permissions = {android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CAMERA};
        StringBuilder values = new StringBuilder();
        for (String permission : permissions) {
            values.append(getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED ? '1' : '0');
        }
        return values.toString();
    }

    public static NativeListener getNativeListener() {
        return nativeListener;
    }

    public static void setNativeListener(NativeListener listener) {
        nativeListener = listener;
    }

    public static boolean isInviteReceiverRegistered() {
        return inviteReceiverRegistered;
    }

    public static void setInviteReceiverRegistered(boolean registered) {
        inviteReceiverRegistered = registered;
    }

    public boolean isShouldShowRateUs() {
        return shouldShowRateUs;
    }

    public void setShouldShowRateUs(boolean shouldShowRateUs) {
        this.shouldShowRateUs = shouldShowRateUs;
    }

    /**
     * Keeps the recorder of the running call, releasing the one it replaces.
     */
    public void setAudioRecords(AudioRecord record) {
        if (audioRecord != null && audioRecord != record) {
            audioRecord.release();
        }
        audioRecord = record;
    }

    public boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void clearApplicationData() {
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
    }

    /**
     * Opens the store page of the app, for the update the server asked for.
     */
    public void startUpdateActivity(Integer version) {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
