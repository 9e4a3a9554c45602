/*
 * Holds a channel list entry for a message that has no specific display form. It defaults itemType
 * to the ordinal of ItemType.UNKNOWN and exposes that value as type. Counters start at -1, and the
 * preparing, like and delivery states start at WAITING, NONE and NOT_DELIVERED.
 */
package me.lordedex.core.utils.data.models.adapter.channels

import me.lordedex.core.utils.data.models.adapter.chat.ItemType
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.ui.LikeState

data class ChannelMessagesUnknownItem(
    val stableId: Long,
    override val messageId: String? = null,
    override var itemType: Int = ItemType.UNKNOWN.ordinal,
    override var tags: String? = null,
    override var dateString: String,
    override var likesCount: Int = -1,
    override var commentsCount: Int = -1,
    override var file: FileEntity? = null,
    override var dateTS: Long,
    override var statusPreparing: StatusPreparing = StatusPreparing.WAITING,
    override var likeState: Int = LikeState.NONE.ordinal,
    override var statusDelivery: StatusDelivery = StatusDelivery.NOT_DELIVERED,
    override val sourceMessage: Message?,
) : DisplayableChannelItem() {

    /**
     * isEdited is declared in the body, so the generated equals, copy and component functions
     * ignore it.
     */
    override var isEdited: Boolean = false
    override val type: Int
        get() = itemType
    /**
     * Only the id, date string, stable id and item type are compared, so changes to the counters,
     * file, tags or statuses alone do not count as a content change.
     */
    fun areContentsTheSame(itemNew: ChannelMessagesUnknownItem): Boolean {
        if (messageId != itemNew.messageId) return false
        if (dateString != itemNew.dateString) return false
        if (stableId != itemNew.stableId) return false
        if (itemType != itemNew.itemType) return false

        return true
    }
}
