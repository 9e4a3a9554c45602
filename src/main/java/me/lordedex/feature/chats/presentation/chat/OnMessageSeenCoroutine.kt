/*
 * Marks an incoming message as seen through the chat repository, but skips outgoing messages,
 * messages already marked seen and messages that have no id.
 */
package me.lordedex.feature.chats.presentation.chat

import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core.utils.data.models.db.message.StatusDelivery

class OnMessageSeenCoroutine(
	private val item: DisplayableMessageChatItem,
	private val model: ChatFragmentViewModel,
) {
	suspend operator fun invoke() {
		if (item.isIncoming && item.statusDelivery != StatusDelivery.SEEN) {
			item.msgId?.let { msgId ->
				model.getChatRepositoryOf().markMessageSeen(msgId)
			}
		}
	}
}
