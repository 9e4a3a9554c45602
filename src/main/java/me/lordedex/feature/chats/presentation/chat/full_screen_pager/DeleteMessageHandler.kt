package me.lordedex.feature.chats.presentation.chat.full_screen_pager

import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItem as DeleteRequest
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItemType as DeleteType

/**
 * Deletes the current message of [model] through the chat repository, with the
 * `deleteForAll` flag derived from [request].
 *
 * Called from the delete action of [FullScreenPagerViewModel]. Throws
 * [IllegalArgumentException] if there is no current message, which is treated as
 * a programming error because the handler should never be invoked without a
 * valid target message.
 */
internal class DeleteMessageHandler(
    private val request: DeleteRequest,
    private val model: FullScreenPagerViewModel,
) {
    suspend operator fun invoke() {
        // Every other delete type passes false.
        val deleteForAll = request.type == DeleteType.DELETE_FOR_ALL
        val msg = model.currentMessage?.message
        // Throws IllegalArgumentException before any repository call when currentMessage or its
        // message is null.
        requireNotNull(msg) { "message can not be null here, message = ${model.currentMessage}" }
        // Uses the current message read at invocation time, not one captured earlier.
        model.chatRepository.deleteMessage(
            msgId = msg.messageEntity.msgId,
            deleteForAll = deleteForAll,
        )
    }
}
