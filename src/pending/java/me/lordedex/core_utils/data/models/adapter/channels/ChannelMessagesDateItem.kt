/*
 * Models a date separator row in a channel list, filling the DisplayableChannelItem message fields
 * so it sits among messages. Its date serves both as messageId and as the only content compared
 * when diffing.
 */
package me.lordedex.core_utils.data.models.adapter.channels

import app.ui.base.adapter.list.items.DisplayableItem

import me.lordedex.core_utils.data.models.db.message.FileEntity
import me.lordedex.core_utils.data.models.db.message.StatusDelivery
import me.lordedex.core_utils.data.models.db.message.StatusPreparing
import me.lordedex.core_utils.data.models.ui.LikeState

class ChannelMessagesDateItem(
    var date: String? = null,
    val stableId: Long,
    override var itemType: Int,
    override var tags: String?,
    override var dateString: String,
    override var likesCount: Int,
    override var commentsCount: Int,
    override var file: FileEntity?,
    override var dateTS: String = "",
    override var statusPreparing: Int = StatusPreparing.WAITING.ordinal,
    override var likeState: Int = LikeState.NONE.ordinal,
    override var statusDelivery: Int = StatusDelivery.NOT_DELIVERED.ordinal
) : DisplayableChannelItem() {

    override var isEdited: Boolean = false

    /**
     * Only the first nine constructor values are passed, so statusPreparing, likeState and
     * statusDelivery take their defaults and isEdited is false in the copy.
     */
    override fun copy(): DisplayableItem =
        ChannelMessagesDateItem(
            date,
            stableId,
            itemType,
            tags,
            dateString,
            likesCount,
            commentsCount,
            file,
            dateTS
        )

    override fun getType() = itemType

    /**
     * Two separators match when their dates are equal, including both null; stableId and the other
     * fields are ignored.
     */
    fun areContentsTheSame(itemNew: ChannelMessagesDateItem): Boolean {
        return date == itemNew.date
    }

    /**
     * Returns date, so a null date gives a null messageId.
     */
    override val messageId: String?
        get() = date

    override fun toString(): String {
        return "DateItem(date='$date'"
    }

}
