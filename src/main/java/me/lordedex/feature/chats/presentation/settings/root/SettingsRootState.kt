package me.lordedex.feature.chats.presentation.settings.root

/**
 * The settings list's state: an error to show once.
 */
data class SettingsRootState(val error: String? = null)
