/*
 * Models a stored conversation and builds one from a ServerConversation. fromServerConversation
 * maps the server type string to a ConversationType ordinal, picks the party other than selfId as
 * both convJid and chatWithProfileId, and copies the last message fields. The from, to and
 * chatWithProfileId setters run every non-null value through JidUtils.normalize.
 */
package me.lordedex.core.utils.data.models.db.conversations

import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.server.ServerConversation
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import utils.JidUtils

/**
 * type holds a ConversationType ordinal, so reordering that enum changes what stored values mean.
 */
data class ConversationEntity(
    val convJid: String = "",
    val type: Int = ConversationType.SINGLE_USER.ordinal,
    var incompleteText: String? = "",
    var unreadCount: Long = 0,
    var lastMessageId: String? = "",
    var lastMessageText: String? = "",
    var lastMessageType: Int = 0,
    var lastUpdateDate: Long = 0,
    var isDeleted: Boolean = false,
    val muteTS: Long = 0,
    val muteValue: MuteOption = MuteOption.NOT_MUTED,
    var isPinned: Boolean = false,
    var sourceMsgInfo: String? = null,
    var draftMessage: String? = null
) {

    var chatWithProfileId: String? = ""
        set(value) {
            // Null is stored as null; only non-null values are normalized.
            field = value?.let { JidUtils.normalize(it) }
        }

    var from: String? = ""
        set(value) {
            field = value?.let { JidUtils.normalize(it) }
        }

    var to: String? = ""
        set(value) {
            field = value?.let { JidUtils.normalize(it) }
        }


    companion object {

        /**
         * Any other string throws, including a null server type, which the caller turns into an
         * empty string.
         */
        private fun fromString(type: String): Int = when (type) {
            "chat" -> ConversationType.SINGLE_USER.ordinal
            "groupchat" -> ConversationType.MULTI_USER.ordinal
            else -> throw Throwable("Implement here type[$type]")
        }

        // The other party of the conversation, seen from selfId
        private fun getChatWithProfileId(conversation: ServerConversation, selfId: String): String = conversation.run {
            // Both ids are normalized before comparing; for example, if from equals selfId, the
            // result is to, otherwise from.
            return if (JidUtils.normalize(from) == JidUtils.normalize(selfId))
                JidUtils.normalize(to)
            else
                JidUtils.normalize(from)
        }

        fun fromServerConversation(serverConversation: ServerConversation, selfId: String): ConversationEntity = serverConversation.run {
            ConversationEntity(
                convJid = getChatWithProfileId(serverConversation, selfId),
                type = fromString(serverConversation.type ?: "")
            ).apply {
                unreadCount = 0
                lastMessageText = msg
                lastMessageType = MessageType.fromString(msgType, msg).ordinal
                lastMessageId = msgId
                // A missing timestamp becomes 0.
                lastUpdateDate = updateTs ?: 0
                // Only exactly 1 marks the conversation deleted; null or any other number gives
                // false.
                isDeleted = deleted?.let { deleted == 1L } ?: false
                from = JidUtils.normalize(serverConversation.from)
                to = JidUtils.normalize(serverConversation.to)
                chatWithProfileId = getChatWithProfileId(serverConversation, selfId)
                sourceMsgInfo = serverConversation.msgInfo
            }
        }

    }
}
