/*
 * Drives the registration lifecycle through static LordedexMeWrapper calls. start passes the
 * caller's connection values together with the current audio-processing settings; reconnect and
 * unRegister forward a single argument; stop ends the wrapper and then its invite handler thread.
 * Each method turns the wrapper's integer result into a boolean. start, reconnect and unRegister
 * are synchronized on the session, while stop is not.
 */
package com.zalrebex.pinngleme.core.wrapper;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.http.AudioProcessSettings;
import com.zalrebex.pinngleme.core.utils.AudioSettingsUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class RegistrationSession
        extends RtmpSession
{
    private static final String TAG = RegistrationSession.class.getCanonicalName();

    public synchronized boolean start(String paramString1, int paramInt1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, int paramInt2, int paramInt3, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
    {
        // Read on every start, so changed audio settings take effect at the next start.
        AudioProcessSettings localAudioProcessSettings = AudioSettingsUtils.getCurrentAudioSettings();
        // The native call takes ints, so each flag becomes 1 for true and 0 for false.
        int i = paramBoolean1 ? 1 : 0;
        int j = paramBoolean2 ? 1 : 0;
        int k = paramBoolean3 ? 1 : 0;
        LordedexMeLog.e(TAG, "password=***");
        // Literal strings and the application's model SDK string sit between the caller's seventh
        // string and the two trailing ints.
        int m = LordedexMeWrapper.start(paramString1, paramInt1, paramString2, paramString3, paramString4, paramString5, paramString6, "4.4.0", LordedexMeApplication.getModelSDKString(), "pn", "protimeSip", paramInt2, paramInt3, localAudioProcessSettings, i, j, k);
        LordedexMeLog.d(TAG, "start result is" + m);
        return m == 0;
    }

    public synchronized boolean reconnect(int paramInt)
    {
        LordedexMeLog.i(TAG, "!!!!!AppWrapper.reconnect");
        // Success here means a positive result, unlike start, unRegister and stop, which succeed
        // only on 0.
        return LordedexMeWrapper.reconnect(paramInt) > 0;
    }

    public synchronized boolean unRegister(boolean paramBoolean)
    {
        LordedexMeLog.i(TAG, "!!!!!AppWrapper.unRegister");
        return LordedexMeWrapper.unRegister(paramBoolean) == 0;
    }

    public boolean stop()
    {
        int i = LordedexMeWrapper.stop();
        // Runs after the wrapper stop whatever that call returned.
        LordedexMeWrapper.InviteHandlerThread.stopHandler();
        LordedexMeLog.d(TAG, "stop result is" + i);
        return i == 0;
    }
}
