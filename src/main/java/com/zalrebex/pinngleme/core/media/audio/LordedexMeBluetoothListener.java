package com.zalrebex.pinngleme.core.media.audio;

/**
 * Callbacks from LordedexMeBluetoothUtils. The headset link and SCO audio are reported separately.
 */
public interface LordedexMeBluetoothListener {
    public void onBluetoothHeadsetConnected();
    public void onBluetoothHeadsetDisconnected();

    public void onScoAudioConnected();
    public void onScoAudioDisconnected();
}
