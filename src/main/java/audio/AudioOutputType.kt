package audio

/**
 * Where the call's sound goes.
 */
enum class AudioOutputType {
    EARPIECE, SPEAKER, BLUETOOTH, WIRED_HEADSET
}
