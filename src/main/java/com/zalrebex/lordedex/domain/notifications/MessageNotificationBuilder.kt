package com.zalrebex.lordedex.domain.notifications

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import me.lordedex.core.utils.data.models.db.message.Message

/**
 * The notification of a pushed message: its sender and text; a tap opens its conversation.
 */
class MessageNotificationBuilder @Inject constructor(@ApplicationContext private val context: Context) {

    fun show(message: Message) {
        val entity = message.messageEntity
        val conversationId = entity.chatWith ?: return
        val builder = Notifications.builder(context, Notifications.MESSAGES_CHANNEL)
            .setContentTitle(entity.msgFrom ?: conversationId)
            .setContentText(entity.messageText ?: entity.msgInfo)
            .setAutoCancel(true)
            .setContentIntent(Notifications.openConversation(context, conversationId))
        Notifications.show(context, conversationId.hashCode(), builder)
    }
}
