/*
 * Holds one sticker message in a channel feed and supplies diff checks for a list adapter.
 * areContentsTheSame decides whether a row must be fully redrawn by comparing identity and display
 * fields. areSameExceptScore returns a partial-update payload for the first changed field among
 * like state, likes count and delivery status. Most inherited properties are var, so they can
 * change after the item is created.
 */
package me.lordedex.core_utils.data.models.adapter.channels

import me.lordedex.core_utils.data.models.db.message.FileEntity
import me.lordedex.core_utils.data.models.db.message.StatusDelivery
import me.lordedex.core_utils.data.models.db.message.StatusPreparing
import me.lordedex.core_utils.data.models.ui.LikeState

import q.a.a

/**
 * Counts default to -1 and the status and like fields hold enum ordinals, not enum values.
 */
class ChannelStickerItem(
    val stableId: Long,
    val message: String,
    override val messageId: String? = null,
    override var itemType: Int,

    override var dateTS: String,
    override var tags: String? = null,
    override var dateString: String,
    override var likesCount: Int = -1,
    override var commentsCount: Int = -1,
    override var file: FileEntity? = null,
    override var statusPreparing: Int = StatusPreparing.WAITING.ordinal,
    override var statusDelivery: Int = StatusDelivery.NOT_DELIVERED.ordinal,
    override var likeState: Int = LikeState.NONE.ordinal,

    val glideUrl: Any? = null,
    val stickerPackOldId: String = ""

) : DisplayableChannelItem() {

    /**
     * isEdited is not a constructor parameter, so every new instance starts unedited.
     */
    override var isEdited: Boolean = false

    override fun getType(): Int {
        return itemType
    }

    // Check is content the same
    fun areContentsTheSame(messagesItemNew: ChannelStickerItem): Boolean {
        // Only messageId, glideUrl, dateString and stableId are compared, so changes to message,
        // tags, counts or statuses do not count as a content change here.
        if (messageId != messagesItemNew.messageId)         { return false }

        if (glideUrl != messagesItemNew.glideUrl)           { return false }
        if (dateString != messagesItemNew.dateString)       { return false }

        if (stableId != messagesItemNew.stableId)           { return false }
        return true
    }


    // Check is item only have changes in score
    fun areSameExceptScore(
        itemNew: ChannelStickerItem,
    ): Any? {
        a.a("-> args: itemNew: $itemNew")

        // Checks run in order and only the first difference is returned: if likeState and
        // likesCount both change, only PAYLOAD_LIKE_STATE comes back.
        if (likeState != itemNew.likeState)
            return PAYLOAD_LIKE_STATE

        if (likesCount != itemNew.likesCount)
            return PayloadCounts(itemNew.likesCount)

        if (statusDelivery != itemNew.statusDelivery) {
            // The flag is true only when the new status is ERROR; a change to any other status
            // yields false.
            return PayloadSendingError(itemNew.statusDelivery == StatusDelivery.ERROR.ordinal)
        }
        // Null means none of the three checked fields differ.
        return null
    }
    
    /**
     * dateTS and isEdited are left out of this text.
     */
    override fun toString(): String {
        return "ChannelStickerItem(stableId=$stableId, message='$message', messageId=$messageId, itemType=$itemType, tags=$tags, dateString='$dateString', likesCount='$likesCount', commentsCount='$commentsCount', file=$file, statusPreparing=$statusPreparing, statusDelivery=$statusDelivery, likeState=$likeState, glideUrl=$glideUrl, stickerPackOldId='$stickerPackOldId')"
    }

}
