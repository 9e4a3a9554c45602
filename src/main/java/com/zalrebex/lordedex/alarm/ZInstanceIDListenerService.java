/*
 * Firebase instance-ID service that, when the token refreshes, asks DeviceTokenResolver to check
 * and register the device token using the application context.
 */
package com.zalrebex.lordedex.alarm;

import com.zalrebex.lordedex.utils.DeviceTokenResolver;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class ZInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "ZInstanceIDListenerService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTokenRefresh() {
        // Runs on each token refresh and passes the application-wide context rather than this
        // service.
        DeviceTokenResolver.checkAndRegisterDeviceToken(LordedexMeApplication.getContext());
    }
}
