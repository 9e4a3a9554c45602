package me.lordedex.feature.chats.presentation.settings.privacy

/**
 * The privacy settings' state: how many users are blocked, and an error to show once.
 */
data class DialogResult(val blockedCount: Int = 0, val error: String? = null)
