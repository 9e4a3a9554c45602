/*
 * Holds one locally stored conversation and builds it from a server conversation record.
 * fromServerConversation creates the entity with the partner id as convJid and the type mapped to
 * a ConversationType ordinal, then fills the last-message fields, the deletion flag and the
 * participant ids through apply. The three participant properties pass every non-null assigned
 * value through AppPrefixHelper.format in their setters.
 */
package me.lordedex.core_utils.data.models.db.conversations

import core.shared.util.AppPrefixHelper
import core.shared.util.conversation.settings.mute.MuteValue
import me.lordedex.core_utils.data.models.db.message.MessageType
import me.lordedex.core_utils.data.models.server.ServerConversation

data class ConversationEntity(
    val convJid: String = "",
    val type: Int = ConversationType.SINGLE_USER.ordinal,
    var incompleteText: String? = "",
    var unreadCount: Long  = 0,
    var lastMessageId: String? = "",
    var lastMessageText: String? = "",
    var lastMessageType: Int = 0,
    var lastUpdateDate: Long = 0,
    var isDeleted: Boolean = false,
    val muteTS: Long = 0L,
    val muteValue: MuteValue = MuteValue.NOT_MUTED,
    var isPinned: Boolean = false,
    var sourceMsgInfo: String? = null,
) {
    /**
     * Declared in the class body rather than the constructor, so this and from and to are left out
     * of equals, hashCode, copy and toString; assigning null stores null unformatted.
     */
    var chatWithProfileId: String? = ""
        set(value) {
            field = value?.let { AppPrefixHelper.format(it) }
        }

    var from: String? = ""
        set(value) {
            field = value?.let { AppPrefixHelper.format(it) }
        }

    var to: String? = ""
        set(value) {
            field = value?.let { AppPrefixHelper.format(it) }
        }

    companion object {
        /**
         * Returns the ordinal for "groupchat" or "chat"; any other string throws, which also
         * aborts fromServerConversation.
         */
        private fun fromString(typeStr: String): Int {
            when(typeStr) {
                "groupchat" -> {
                    return ConversationType.MULTI_USER.ordinal
                }
                "chat" -> {
                    return ConversationType.SINGLE_USER.ordinal
                }
                else -> throw Throwable("Implement here type[$typeStr]")
            }
        }

        // The conversation partner is whichever side of the conversation is not the current user
        private fun getChatWithProfileId(item: ServerConversation, selfId: String) =
            if (AppPrefixHelper.format(item.from) == AppPrefixHelper.format(selfId)) {
                AppPrefixHelper.format(item.to)
            } else {
                AppPrefixHelper.format(item.from)
            }

        fun fromServerConversation(
            serverConversation: ServerConversation,
            selfId: String,
        ): ConversationEntity {
            return ConversationEntity(
                convJid = getChatWithProfileId(serverConversation, selfId),
                type = fromString(serverConversation.type),
            ).apply {
                // Unread count starts at zero and is not taken from the server record.
                unreadCount = 0
                lastMessageText = serverConversation.msg
                lastMessageType = MessageType.fromString(serverConversation.msgType, serverConversation.msg).ordinal
                lastMessageId = serverConversation.msgId
                lastUpdateDate = serverConversation.updateTs
                // Only the exact value 1 marks the conversation deleted; 0 or any other number
                // leaves it false.
                isDeleted = serverConversation.deleted == 1L
                from = AppPrefixHelper.format(serverConversation.from)
                to = AppPrefixHelper.format(serverConversation.to)
                // Same partner id as convJid; the setter formats the already formatted value
                // again.
                chatWithProfileId = getChatWithProfileId(serverConversation, selfId)
                sourceMsgInfo = serverConversation.msgInfo
            }
        }
    }
}
