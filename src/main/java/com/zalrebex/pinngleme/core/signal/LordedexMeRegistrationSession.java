/*
 * Wraps a RegistrationSession that performs the actual registration. It keeps this object's
 * connection state and started flag in step with the results of the wrapper's start, stop,
 * reconnect and unregister calls. It has no call-log entry and compares equal to any session.
 */
package com.zalrebex.pinngleme.core.signal;

import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.wrapper.RegistrationSession;
import com.zalrebex.pinngleme.core.wrapper.RtmpSession;

public class LordedexMeRegistrationSession extends LordedexMeSignallingSession {
    private static final String TAG = LordedexMeRegistrationSession.class.getCanonicalName();

    /**
     * Holds the result of the last start; it is cleared by a successful stop or by unregister.
     */
    private boolean firstTimeStarted = false;
    private final RegistrationSession mSession = new RegistrationSession();

    public boolean isFirstTimeStarted() {
        return firstTimeStarted;
    }

    public boolean start(String impu, int impi, String password, String realm, String pcsurl, String ip, String pcpath, int expires, int pcport, boolean remoteSipLogEnabled, boolean wifiSetting, boolean awsSetting) {
        firstTimeStarted = mSession.start(impu, impi, password, realm, pcsurl, ip, pcpath, expires, pcport, remoteSipLogEnabled, wifiSetting, awsSetting);
        return firstTimeStarted;
    }

    public boolean stop() {
        boolean stopped = mSession.stop();
        if (stopped) {
            setConnectionState(ConnectionState.TERMINATED);
            firstTimeStarted = false;
        }
        return stopped;
    }

    /**
     * A failed reconnect marks the session TERMINATED; a successful one leaves the connection
     * state unchanged.
     */
    public boolean reconnect(int delay) {
        boolean res = mSession.reconnect(delay);
        if (!res) {
            setConnectionState(ConnectionState.TERMINATED);
        }
        return res;
    }

    /**
     * The state becomes TERMINATING before the wrapper is asked, whatever the wrapper then
     * returns.
     */
    public boolean unregister(boolean full) {
        firstTimeStarted = false;
        setConnectionState(ConnectionState.TERMINATING);
        return mSession.unRegister(full);
    }

    /**
     * Every comparison returns 0, so any ordering treats all registration sessions as equal.
     */
    @Override
    public int compareTo(LordedexMeSignallingSession other) {
        return 0;
    }

    @Override
    protected RtmpSession getSession() {
        return mSession;
    }

    @Override
    public LordedexMeRecent getLordedexMeRecent() {
        return null;
    }
}
