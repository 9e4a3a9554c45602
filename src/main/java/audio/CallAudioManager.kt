package audio

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The sound routes a call may take: a headset (wired or Bluetooth) when one is connected.
 */
@Singleton
class CallAudioManager @Inject constructor(@ApplicationContext private val context: Context) {

    class AudioRouteState(private val headsetAvailable: Boolean) {
        fun isHeadsetAvailable(): Boolean = headsetAvailable
    }

    fun getAudioRouteState(): AudioRouteState {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val headset = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any {
            it.type in HEADSET_TYPES
        }
        return AudioRouteState(headset)
    }

    private companion object {
        val HEADSET_TYPES = setOf(
            AudioDeviceInfo.TYPE_WIRED_HEADSET,
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
        )
    }
}
