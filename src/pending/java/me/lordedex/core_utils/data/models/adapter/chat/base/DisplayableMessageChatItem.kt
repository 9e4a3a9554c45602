/*
 * Adds message-specific data for chat bubbles on top of DisplayableChatItem: text, delivery and
 * preparing status, reply preview, and field-level change tracking.
 */
package me.lordedex.core_utils.data.models.adapter.chat.base

import q.a.a

interface DisplayableMessageChatItem : DisplayableChatItem {
	fun getMessageText(): String
	var replyMessage: String?
	fun getStatusDelivery(): Int
	fun isGroup(): Boolean
	fun isIncoming(): Boolean
	/**
	 * Logs both items, then counts them as the same content when getChangedFields against the new
	 * item reports no changed field names.
	 */
	fun isContentSame(itemNew: DisplayableMessageChatItem): Boolean {
		a.i("-> old item: $this \nnew item: $itemNew")
		return getChangedFields(itemNew)?.isEmpty() ?: true
	}

	fun isEditable(): Boolean {
		return DisplayableChatItem.canEditMessage(this)
	}

	fun setMessageDate(value: String)
	fun getMessageDate(): String
	fun getSoftUpdateField(): Set<String>
	fun getStatusPreparing(): Int
	fun getChangedFields(itemNew: DisplayableMessageChatItem): Set<String>
	fun getReplyAuthor(): String?
	fun getReplyIncoming(): Boolean
	fun getReplyMessageType(): Int
	fun getReplyImage(): Any
	fun getReplyMessageID(): String?
	override fun isSupportShareOut() = super.isSupportShareOut()
}
