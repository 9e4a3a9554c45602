/*
 * Declares the sound operations a service must offer on top of the base contract: no-argument
 * calls, init calls that each take an int id, and start/stop pairs.
 */
package com.zalrebex.pinngleme.core.services;

/**
 * Implementers must also satisfy ILordedexMeBaseService. Most sounds are set up through an init
 * method taking an int id and then played through a matching start method.
 */
public interface ILordedexMeSoundService extends ILordedexMeBaseService {

    void notificationSound();

    void msgSound();

    void reproduceRingTone();

    void deleteSound();

    void initMsgSound(int id);

    void initNotificationSound(int id);

    void initRingToneSound(int id);

    void initInCallRingToneSound(int id);

    void initDeleteSound(int id);

    void initOutgoingCallSound(int id);

    void initSendFileSound(int id);

    void initOpenScreenSound(int id);

    void initClosePanelSound(int id);

    void initOpenPanelSound(int id);

    void initChatButtonsSound(int id);

    void initCancelVoiceMessageSound(int id);

    void initReceiveMessageSound(int id);

    void startNewEvent();

    void stopNewEvent();

    /**
     * startConnectionChanged and stopConnectionChanged each take an unnamed boolean flag; its
     * meaning is set by the implementation.
     */
    void startConnectionChanged(boolean b);

    void stopConnectionChanged(boolean b);

    void startReceiveMessageSound();

    void startSendFileSound();

    void startOpenScreenSound();

    void startClosePanelSound();

    void startOpenPanelSound();

    void startChatButtonsSound();

    void startCancelVoiceMessageSound();

    /**
     * startDTMF takes a key code as an int, but stopDTMF takes none, so a stop call does not name
     * the key it ends.
     */
    void startDTMF(int key_code);

    void stopDTMF();

    /**
     * startRingTone and stopRingTone have the same signatures as in the media routing service, so
     * a class implementing both interfaces satisfies each with one method.
     */
    void startRingTone();

    void stopRingTone();

    void startRingBackTone();

    void stopRingBackTone();

    void startOutgoingCallSound();

    void stopOutgoingCallSound();
}
