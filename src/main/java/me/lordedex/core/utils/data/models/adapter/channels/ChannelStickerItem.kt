/*
 * A channel list item that shows one sticker message: it holds the fields a channel feed row
 * needs, plus two checks that compare an old and a new version of the same item and report what
 * changed.
 */
package me.lordedex.core.utils.data.models.adapter.channels

import logging.Logger

import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.ui.LikeState

data class ChannelStickerItem(
    val stableId: Long,
    val message: String,
    override val messageId: String? = null,
    override var itemType: Int,
    override var dateTS: Long,
    override var tags: String? = null,
    override var dateString: String,
    override var likesCount: Int = -1,
    override var commentsCount: Int = -1,
    override var file: FileEntity? = null,
    override var statusPreparing: StatusPreparing = StatusPreparing.WAITING,
    override var statusDelivery: StatusDelivery = StatusDelivery.NOT_DELIVERED,
    override var likeState: Int = LikeState.NONE.ordinal,
    val glideUrl: Any? = null,
    val stickerPackOldId: String = "",
    override val sourceMessage: Message?,
)

    : DisplayableChannelItem() {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it and a copy starts
     * at false.
     */
    override var isEdited: Boolean = false

    override val type: Int
        get() =  itemType

    /**
     * Equal only when id, image source, date text and stable id all match; likes, comments and
     * statuses are not compared here, and areSameExceptScore reports those.
     */
    fun areContentsTheSame(messagesItemNew: ChannelStickerItem): Boolean {
        if (this.messageId != messagesItemNew.messageId) return false
        if (this.glideUrl != messagesItemNew.glideUrl) return false
        if (this.dateString != messagesItemNew.dateString) return false
        if (this.stableId != messagesItemNew.stableId) return false

        return true
    }

    /**
     * Returns the first change found, checked in a fixed order (like state, then like count, then
     * delivery status), so only one change is reported per call; it returns null when none of the
     * three differ.
     */
    fun areSameExceptScore(itemNew: ChannelStickerItem): Any? {
        Logger.log("-> args: itemNew: $itemNew")
        if (likeState != itemNew.likeState)
            return payloadLikeState

        if (likesCount != itemNew.likesCount)
            // The payload holds the new item's count, not the old one.
            return PayloadCounts(itemNew.likesCount)

        if (statusDelivery != itemNew.statusDelivery) {
            // The flag is true only when the new status is ERROR; any other change to the status
            // gives false.
            return PayloadSendingError( itemNew.statusDelivery == StatusDelivery.ERROR )
        }

        return null
    }

    /**
     * The text leaves out dateTS, sourceMessage and isEdited.
     */
    override fun toString(): String {
        return "ChannelStickerItem(stableId=$stableId, message='$message', messageId=$messageId, itemType=$itemType, " +
            "tags=$tags, dateString='$dateString', likesCount='$likesCount', commentsCount='$commentsCount', " +
            "file=$file, statusPreparing=$statusPreparing, statusDelivery=$statusDelivery, likeState=$likeState, " +
            "glideUrl=$glideUrl, stickerPackOldId='$stickerPackOldId')"
    }

}
