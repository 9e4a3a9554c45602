package me.lordedex.feature.chats.presentation.chat.full_screen_pager

import me.lordedex.core.utils.data.models.db.message.MessageWithProfile

/**
 * Extracts the [FileEntity.msgId] from a [MessageWithProfile], or `null` when no
 * file is attached.
 *
 * Used by [InitUiLoader] to map the messages of the chat to their file IDs so the
 * page of the opened file message can be found.
 */
internal object MessageFileIdExtractor : (MessageWithProfile) -> String? {
    /**
     * Messages without a file map to null, keeping list positions aligned with the message list.
     */
    override fun invoke(msg: MessageWithProfile): String? = msg.message.fileEntity?.msgId
}
