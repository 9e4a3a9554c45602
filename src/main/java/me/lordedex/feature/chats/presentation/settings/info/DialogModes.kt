package me.lordedex.feature.chats.presentation.settings.info

/**
 * The states of the settings info screen.
 */
sealed class DialogModes {

    /**
     * The app's version code and CI build, and the engine's version name.
     */
    data class Loaded(val versionCode: String, val ciVersion: String, val versionName: String) : DialogModes()
}
