package com.zalrebex.pinngleme.core.services;

import com.zalrebex.pinngleme.core.signal.LordedexMeSignallingSession;

/**
 * Implementers must also satisfy ILordedexMeBaseService, because this interface extends it.
 */
public interface ILordedexMeSignalingService extends ILordedexMeBaseService {

    void reconnect();

    void updateLastCheckTimeMillis(boolean firstPhase);

    int getLastPortIndex();

    void networkChange();

    long getFirstCheckPhaseActualDuration();

    long getFirstCheckPhaseDuration();

    long getSecondCheckPhaseActualDuration();

    long getSecondCheckPhaseDuration();

    boolean isFirstCheckPhaseActual();

    boolean isSecondCheckPhaseActual();

    void tryToSendPing();

    boolean isRegistered();

    boolean isOnline();

    void sendBkgModeToServer();

    /**
     * With this overload the caller passes the mode. The no-argument overload has no parameter, so
     * it must get the mode from somewhere other than its arguments.
     */
    void sendBkgModeToServer(boolean background);

    void setBackgroundMode(boolean backgroundMode);

    void wakeFromPush();

    /**
     * The returned type is nested in LordedexMeSignallingSession, so callers of this method compile
     * against that class as well.
     */
    LordedexMeSignallingSession.ConnectionState getConnectionState();
}
