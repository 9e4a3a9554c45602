package me.lordedex.feature.chats.presentation.views.inputview

/**
 * Asks for the microphone before the record button starts a recording.
 */
interface RecordButtonCallback {
    fun onPermissionResult(result: suspend (Boolean) -> Unit)
}
