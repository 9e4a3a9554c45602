package callui

/**
 * The call's microphone and hold buttons as the screen shows them.
 */
data class ControlsState(val isMuted: Boolean, val isOnHold: Boolean)
