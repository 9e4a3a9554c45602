/*
 * Builds system-event chat rows from stored message views. The factory derives the service kind
 * from the message type, wraps the author info as a Result, and logs each item it builds. The list
 * identifies these rows by message id.
 */
package me.lordedex.core.utils.data.models.adapter.chat

import logging.Logger
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.adapter.chat.base.SystemDisplayableChatItem
import me.lordedex.core.utils.data.models.db.message.MessageView

data class ServiceChatMessageItem(
    override var msgId: String,
    override var profileId: String? = null,
    override var itemType: ItemType = ItemType.TEXT,
    override var date: String = "",
    override val messageText: String = "",
    override var messageDate: String = "",
    override var serviceType: ServiceType = ServiceType.GENERAL,
    override val authorIdResult: Result<String>,
    override var isEdited: Boolean = false,
    override var dateInMillis: Long
) : SystemDisplayableChatItem {

    companion object {
        /**
         * The item type is set to SERVICE here, not the class default TEXT, and the caller
         * supplies both the row's date and the formatted message time.
         */
        fun serviceFromMessageView(
            message: MessageView,
            formattedDate: String,
            date: String,
        ): DisplayableChatItem {
            val serviceType = DisplayableChatItem.serviceTypeFromMessageEntityType(message.type)
            // An absent or empty msgInfo becomes a failed Result rather than an exception, so
            // readers of authorIdResult must check for failure before use.
            val result =
                if (message.msgInfo.isNullOrEmpty()) Result.failure(Throwable("Field is null or empty"))
                else Result.success(message.msgInfo!!)
            return ServiceChatMessageItem(
                msgId = message.id,
                profileId = message.msgFrom,
                itemType = ItemType.SERVICE,
                date = date,
                messageText = message.messageText ?: "",
                messageDate = formattedDate,
                serviceType = serviceType,
                authorIdResult = result,
                dateInMillis = message.dateOrCurrent
            ).also {
                Logger.log("-> message: $message\nresult: $it")
            }
        }
    }

    override fun failedToRender(): Boolean {
        Logger.log("-> need implement for: $this")
        return false
    }

    override val id: String get() = msgId


}
