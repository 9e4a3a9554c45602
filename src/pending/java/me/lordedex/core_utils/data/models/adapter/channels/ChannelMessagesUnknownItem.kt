/*
 * Describes a channel message whose type defaults to ItemType.UNKNOWN, as a copyable
 * DisplayableChannelItem for an adapter. Counters default to -1, and the status fields default to
 * the ordinals of WAITING, NONE and NOT_DELIVERED.
 */
package me.lordedex.core_utils.data.models.adapter.channels

import core.app.ui.adapter.delegates.models.CopyableItem

import me.lordedex.core_utils.data.models.adapter.chat.ItemType
import me.lordedex.core_utils.data.models.db.message.FileEntity
import me.lordedex.core_utils.data.models.db.message.StatusDelivery
import me.lordedex.core_utils.data.models.db.message.StatusPreparing
import me.lordedex.core_utils.data.models.ui.LikeState

data class ChannelMessagesUnknownItem(
    val stableId:Long,

    override val messageId:String?=null,
    override var itemType:Int=ItemType.UNKNOWN.ordinal,
    override var tags:String?=null,
    override var dateString: String,
    override var likesCount:Int=-1,
    override var commentsCount:Int=-1,
    override var file: FileEntity?=null,
    override var dateTS: String="",
    override var statusPreparing:Int=StatusPreparing.WAITING.ordinal,
    override var likeState:Int=LikeState.NONE.ordinal,
    override var statusDelivery:Int=StatusDelivery.NOT_DELIVERED.ordinal

): DisplayableChannelItem() {
    // Copy of this item with all values unchanged
    override fun copy(): CopyableItem {
        // The generated data-class copy keeps every constructor value. isEdited is declared in the
        // body, so the returned copy starts with isEdited false, and isEdited takes no part in
        // equals or hashCode.
        return copy(stableId = stableId)
    }

    override var isEdited:Boolean=false

    override fun getType(): Int {
        return itemType
    }

    /**
     * Returns false at the first differing field. Likes, comments, tags, file and the status
     * fields are not compared, so a change to only those reports the same contents.
     */
    fun areContentsTheSame(itemNew: ChannelMessagesUnknownItem): Boolean {
        if(messageId!=itemNew.messageId) return false
        if(dateString!=itemNew.dateString) return false
        if(stableId!=itemNew.stableId) return false
        return itemType==itemNew.itemType
    }

    override fun toString(): String {
        return "ChannelMessagesUnknownItem(stableId=$stableId, messageId=$messageId, itemType=$itemType, tags=$tags, dateString='$dateString', likesCount='$likesCount', commentsCount='$commentsCount', file=$file)"
    }
}
