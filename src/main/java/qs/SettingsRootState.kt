package qs

/**
 * The settings list's state: an error to show once.
 */
data class SettingsRootState(val error: String? = null)
