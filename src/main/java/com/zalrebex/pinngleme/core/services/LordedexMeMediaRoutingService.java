/*
 * Declares call-audio control on top of the base service: init calls taking int ids, switches to
 * headset, speakerphone or Bluetooth output, routing hooks for incoming, outgoing and ended calls,
 * start/stop tone pairs, state queries, and getters for observables tied to routing, headset and
 * Bluetooth.
 */
package com.zalrebex.pinngleme.core.services;

import com.zalrebex.pinngleme.core.media.audio.LordedexMeBluetoothObservable;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeHeadsetObservable;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeMediaRoutingObservable;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMediaRoutingType;

public interface LordedexMeMediaRoutingService extends ILordedexMeBaseService {

    void initCallEndSound(int id);

    /**
     * initRingToneSound and initInCallRingToneSound are also declared in ILordedexMeSoundService,
     * with the same int parameter.
     */
    void initRingToneSound(int id);

    void initInCallRingToneSound(int id);

    void initOnHoldSound(int id);

    void setHeadsetOn();

    void setSpeakerPhoneOn();

    void routTerminated();

    void routIncoming();

    void routOutgoing();

    void setBluetoothOn();

    /**
     * Same signature as startRingTone in the sound service, so a class implementing both
     * interfaces satisfies both with one method.
     */
    void startRingTone();

    void startEndCallSound();

    void stopRingTone();

    void startBusyTone();

    void stopBusyTone();

    void stopEndCallSound();

    void startOnHoldSound();

    void stopOnHoldSound();

    /**
     * The returned type lives in the impl package, so callers compile against it.
     */
    LordedexMeMediaRoutingType getCurrentRoutingType();

    boolean isRinging();

    boolean isInCall();

    /**
     * Setter paired with isInGSMCall; the flag is supplied from outside, not derived by this
     * contract.
     */
    void setInGSMCall(boolean t);

    boolean isInGSMCall();

    boolean isAudioGoesByHeadset();

    boolean isAudioGoesByBluetooth();

    boolean isAudioGoesBySpeakerPhone();

    LordedexMeMediaRoutingObservable getLordedexMeMediaRoutingObservable();

    LordedexMeHeadsetObservable getLordedexMeHeadsetObservable();

    LordedexMeBluetoothObservable getLordedexMeBluetoothObservable();
}
