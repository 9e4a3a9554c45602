/*
 * Keeps the device's FCM push token registered with the backend server.
 * checkAndRegisterDeviceToken starts a background thread that compares the token cached in the
 * configuration service with the current FCM token. When they differ, it posts the new one until
 * the server accepts it or ten attempts pass. saveNewDeviceToken is the only writer of the cache:
 * on an OK response it stores the token together with the app version code, SDK level and an
 * expiry six days ahead. getExistingDeviceToken treats the cache as absent if any of those no
 * longer match.
 */
package com.zalrebex.lordedex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.ILordedexMeConfigurationService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeConfigurationEntry;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class DeviceTokenResolver {
    private static final String TAG = DeviceTokenResolver.class
            .getCanonicalName();

    /**
     * 1000 * 3600 * 24 * 6 = 518,400,000 ms, which is six days. The product fits in int before it
     * is widened to long.
     */
    public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 6;

    public static void checkAndRegisterDeviceToken(final Context context) {

        // Skip registration on pre-M devices without Play Services.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            return;
        }
        Thread gcmMessageSendingThread = new Thread("FCM Register Push") {
            // Base delay in ms. i counts attempts, so the waits grow linearly from 10 s, 20 s, up
            // to 100 s, at most 550 s in total over ten attempts that never break.
            long t = 10000;
            int i = 0;

            public void run() {

                // Read before saveNewDeviceToken, because a successful save overwrites the cached
                // token and the comparison below would then always match.
                String regid = getExistingDeviceToken(context);
                String newRegId = getNewDeviceToken(context);
                saveNewDeviceToken(context, newRegId);
                LordedexMeLog.i(TAG, "FCM Register Push Thread start");

                // A matching cached token skips the retry loop entirely. Any difference, including
                // a null cached token, enters it.
                if (!(regid!=null && regid.equals(newRegId))) {
                    for (int index = 0; index < 10; index++) {
                        // Each attempt rereads the registered flag, so the loop keeps waiting
                        // until the client becomes registered before it posts.
                        final boolean isRegistered = LordedexMeEngine.getInstance().getConfigurationService().getBoolean("isRegistred", false);
                        i++;
                        if (!isRegistered) {
                            LordedexMeLog.i(TAG, "FCM device ID Client is not yet registered");
                        } else if (newRegId != null && isRegistered) {
                            ServiceResult<String> saveNewDeviceToken = saveNewDeviceToken(context, newRegId);
                            if (saveNewDeviceToken != null && saveNewDeviceToken.isOk()) {
                                LordedexMeLog.i(TAG, "FCM device ID Successfully registered");
                                break;
                            } else {
                                LordedexMeLog.i(TAG, "FCM device ID NOT registered!!!!!");
                            }
                        } else {
                            newRegId = getNewDeviceToken(context);
                        }

                        // Waiting on the thread object acts as a timed sleep, since nothing
                        // notifies it. A break on success skips it, and an interrupt is only
                        // logged, so the loop continues.
                        synchronized (this) {
                            try {
                                wait(t * i);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                LordedexMeLog.i(TAG, "FCM Register Push Thread stop");
            }
        };
        gcmMessageSendingThread.start();
    }

    /**
     * Gets the current FCM registration ID. If result is null, needs to register.
     *
     * @return registration ID, or null if there is no valid existing
     * registration ID.
     */

    private static String getExistingDeviceToken(Context context) {
        // Returning null tells the caller to register again.
        final ILordedexMeConfigurationService conf = Engine.getInstance().getConfigurationService();
        String registrationId = conf.getString(LordedexMeConfigurationEntry.PROPERTY_REG_ID, null);
        if (registrationId == null) {
            LordedexMeLog.i(TAG, "Registration not found.");
        } else {
            // The Integer.MIN_VALUE defaults make a missing version or SDK entry count as changed.
            int registeredVersion = conf.getInt(LordedexMeConfigurationEntry.PROPERTY_APP_VERSION,
                    Integer.MIN_VALUE);
            int registeredAndroidSdkVersion = conf.getInt(LordedexMeConfigurationEntry.PROPERTY_LAST_SDK_VERSION,
                    Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            LordedexMeLog.i(TAG, "ExistingDeviceToken, reg ID from FCM="
                    + registrationId);
            if (registeredVersion != currentVersion || registeredAndroidSdkVersion != Build.VERSION.SDK_INT
                    || isRegistrationExpired()) {
                LordedexMeLog.i(TAG, "App version changed or registration expired.");
                registrationId = null;
            }
        }
        LordedexMeLog.i(TAG, "FCM reg ID from config service="
                + registrationId);

        return registrationId;
    }


    /**
     * Any exception from Firebase is logged and turned into null, so callers must handle a null
     * token.
     */
    public static String getNewDeviceToken(Context context) {
        String deviceToken = null;
        try {
            deviceToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            LordedexMeLog.e(TAG, "FCM.getToken failed\n" + e.getMessage());
        }

        LordedexMeLog.i(TAG, "Device registered, reg ID from FCM=" + deviceToken);
        return deviceToken;
    }

    /**
     * Checks if the registration has expired.
     */
    private static boolean isRegistrationExpired() {
        final ILordedexMeConfigurationService settings = Engine.getInstance().getConfigurationService();
        // checks if the information is not stale
        long expirationTime = settings.getLong(
                LordedexMeConfigurationEntry.PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
        // The -1 default makes a missing expiry count as expired, so a token stored without one is
        // treated as stale.
        return System.currentTimeMillis() > expirationTime;
    }

    /**
     * Posts the token first and persists it only on an OK response. The raw result is returned, or
     * null after an IOException. A token saved at time T expires at T + 518,400,000 ms.
     */
    private static ServiceResult<String> saveNewDeviceToken(Context context, String regid) {
        final ILordedexMeConfigurationService settings = Engine.getInstance().getConfigurationService();
        int appVersion = getAppVersion(context);
        ServiceResult<String> registerPushNotification = null;
        try {
            LordedexMeLog.i(TAG, "AppHTTPServices.getInstance().registerPushNotification(regId)");
            registerPushNotification = LordedexMeHTTPServices.getInstance().registerPushNotification(regid, "4.4.0", LordedexMeApplication.getModelSDKString());
        } catch (IOException e) {
            LordedexMeLog.i(TAG, "Unable register GCM ID to App");
        }
        if (registerPushNotification != null && registerPushNotification.isOk()) {
            LordedexMeLog.i(TAG, "GCM Saving regId= on app version " + appVersion);
            settings.putString(LordedexMeConfigurationEntry.PROPERTY_REG_ID, regid, true);
            settings.putInt(LordedexMeConfigurationEntry.PROPERTY_APP_VERSION, appVersion, true);
            settings.putInt(LordedexMeConfigurationEntry.PROPERTY_LAST_SDK_VERSION, Build.VERSION.SDK_INT, true);
            long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
            LordedexMeLog.i(TAG, "GCM Saved regId=" + settings.getString(LordedexMeConfigurationEntry.PROPERTY_REG_ID, null));

            settings.putLong(LordedexMeConfigurationEntry.PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime, true);
        }
        return registerPushNotification;
    }

    /**
     * Returns the versionCode of this app's own package; if the lookup fails, the error is
     * rethrown unchecked.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
