/*
 * Intent service whose intent handler is empty, so starting it does no work. The private
 * token-saving routine stores a push registration token in the Engine configuration service, along
 * with the app version code, the SDK level and an expiry six days ahead, and then sends the token
 * to the HTTP service. Every value is stored before the network call, so a failed registration
 * still leaves them saved. getAppVersion reads the version code of this package from
 * PackageManager.
 */
package com.zalrebex.lordedex.alarm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.services.ILordedexMeConfigurationService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeConfigurationEntry;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";
    private static final String GOOGLE_TOPIC_TOKEN = "global";
    private static final String[] TOPICS = {GOOGLE_TOPIC_TOKEN};

    /**
     * 144 * 1000 * 3600 = 518,400,000 ms, which is 144 hours or six days. The L makes the last
     * multiplication long.
     */
    public static final long REGISTRATION_EXPIRY_TIME_MS = 144*1000 * 3600L;

    public RegistrationIntentService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /*
     *   Saves token to Preferences, keeps current app version and SDK version
     */
    private void saveNewDeviceToken(String regid) {
        ILordedexMeConfigurationService pcs = Engine.getInstance().getConfigurationService();
        int appVersion = getAppVersion(getApplicationContext());
        // The token itself is left out of the log.
        LordedexMeLog.i(TAG, "GCM Saving regId= on app version " + appVersion);
        pcs.putString(LordedexMeConfigurationEntry.PROPERTY_REG_ID, regid, true);
        pcs.putInt(LordedexMeConfigurationEntry.PROPERTY_APP_VERSION, appVersion, true);
        pcs.putInt(LordedexMeConfigurationEntry.PROPERTY_LAST_SDK_VERSION, Build.VERSION.SDK_INT, true);
        // The expiry is measured from the current wall-clock time.
        long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
        // This logs only whether reading the token back gives a non-null value, which confirms the
        // write without printing the token.
        LordedexMeLog.i(TAG, "GCM Saved regId=" + (pcs.getString(LordedexMeConfigurationEntry.PROPERTY_REG_ID, null) != null));

        pcs.putLong(LordedexMeConfigurationEntry.PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime, true);
        // An IOException from registration is only logged, and the values stored above are kept.
        try {
            LordedexMeLog.i(TAG,"AppHTTPServices.getInstance().registerPushNotification(regId)");
            LordedexMeHTTPServices.getInstance().registerPushNotification(regid, "4.4.0", LordedexMeApplication.getModelSDKString());
        } catch (IOException ex) {
            LordedexMeLog.i(TAG, "Unable register GCM ID to App");
        }
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // The legacy int versionCode is what gets stored as the app version.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is wrapped in an unchecked one, so the save routine stops
            // before writing anything.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
