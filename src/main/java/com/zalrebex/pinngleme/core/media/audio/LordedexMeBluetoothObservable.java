/*
 * Contract for reading Bluetooth headset link and SCO audio state, and for registering listeners
 * that receive their changes.
 */
package com.zalrebex.pinngleme.core.media.audio;

public interface LordedexMeBluetoothObservable {
    public boolean isBluetoothConnected();
    public boolean isBluetoothAudioConnected();

    public void addBluetoothListener(LordedexMeBluetoothListener listener);
    public void removeBluetoothListener(LordedexMeBluetoothListener listener);
}
