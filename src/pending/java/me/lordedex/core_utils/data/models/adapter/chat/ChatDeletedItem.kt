/*
 * Models a deleted chat message as a list item. fromMessageView builds it from a MessageView, copy
 * duplicates it, and isContentSame decides whether two versions show the same content.
 */
package me.lordedex.core_utils.data.models.adapter.chat

import lib.app.utils.DateUtils
import me.lordedex.core_utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core_utils.data.models.db.message.MessageView

class ChatDeletedItem(
    var deletedMsdId: String? = "",
    var messageText: String = "",
    var isIncoming: Boolean = true,
    override var itemType: Int = ItemType.DELETE.ordinal,
    override var date: String = "",
    override var msgId: String? = null,
    var isGroup: Boolean = false,
    override var profileId: String? = null,
    override var isEdited: Boolean,
) : DisplayableChatItem {

    override fun failedToRender() = false

    /**
     * The arguments are positional and must follow the constructor order. Several neighbours share
     * a type (String?, Boolean), so reordering the constructor would swap values without a compile
     * error.
     */
    override fun copy(): DisplayableChatItem =
        ChatDeletedItem(
            deletedMsdId,
            messageText,
            isIncoming,
            itemType,
            date,
            msgId,
            isGroup,
            profileId,
            isEdited
        )

    /**
     * Returns false at the first difference in deleted id, text, msgId, direction or group flag.
     * itemType, date, profileId and isEdited are ignored, so a change only to the time still
     * counts as the same content.
     */
    fun isContentSame(
        itemNewChat: ChatDeletedItem,
    ): Boolean {
        q.a.a.a("-> old item: ${this@ChatDeletedItem} \nnew item: ${itemNewChat}")
        if (deletedMsdId != itemNewChat.deletedMsdId) {
            return false
        }
        if (messageText != itemNewChat.messageText) {
            return false
        }
        if (msgId != itemNewChat.msgId) {
            return false
        }
        if (isIncoming != itemNewChat.isIncoming) {
            return false
        }
        if (isGroup != itemNewChat.isGroup) {
            return false
        }
        return true
    }

    companion object {
        /**
         * deletedMsdId comes from sourceID, and a null msgInfo becomes an empty text. msgId is not
         * passed and stays null, so two items built here always match on msgId in isContentSame.
         */
        fun fromMessageView(
            message: MessageView,
            dateUtils: DateUtils,
        ): ChatDeletedItem {
            q.a.a.a("-> args: message: ${message}")
            val result: ChatDeletedItem = ChatDeletedItem(
                deletedMsdId = message.sourceID,
                messageText = message.msgInfo ?: "",
                isIncoming = message.isIncoming,
                date = dateUtils.formatDate("HH:mm", message.dateOrCurrent),
                itemType = ItemType.DELETE.ordinal,
                isGroup = message.isGroup,
                profileId = null,
                isEdited = false,
            )
            return result
        }
    }

    /**
     * The printed label and field list differ from the class; profileId and isEdited are left out.
     */
    override fun toString(): String {
        return "DeletedMessageItem(deletedMsdId='$deletedMsdId', messageText='$messageText', isIncoming=$isIncoming, itemType=$itemType, date=$date, msgId=$msgId, isGroup=$isGroup)"
    }
}
