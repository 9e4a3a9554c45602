package me.lordedex.core_utils.data.models.ui

/**
 * UI model of a message push notification.
 */
data class MessageNotification(
    var displayName: String,
    var displayMessage: String,
    var conversationId: String,
    var profileAvatar: String,
    var msgType: Int,
    var msgId: String,
    var pushType: PushType,
    val msgInfo: String,
    val isEdited: Boolean
)
