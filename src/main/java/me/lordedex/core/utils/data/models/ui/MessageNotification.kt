/*
 * Immutable values describing one message notification, including display text, avatar,
 * conversation and message ids, message and push types, and an edited flag.
 */
package me.lordedex.core.utils.data.models.ui

import me.lordedex.core.utils.data.models.db.message.MessageType

data class MessageNotification(
    val displayName: String,
    val displayMessage: String,
    val conversationId: String,
    val profileAvatar: String,
    val msgType: MessageType,
    val msgId: String,
    val pushType: PushType,
    val msgInfo: String,
    val isEdited: Boolean,
    val msgFrom: String
)
