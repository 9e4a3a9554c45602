/*
 * Describes a channel service message whose text is held in message, as a copyable
 * DisplayableChannelItem. Unlike the unknown item, itemType has no default and must be passed in.
 * Counters default to -1, and the status fields default to the ordinals of WAITING, NONE and
 * NOT_DELIVERED.
 */
package me.lordedex.core_utils.data.models.adapter.channels

import core.app.ui.adapter.delegates.models.CopyableItem

import me.lordedex.core_utils.data.models.db.message.FileEntity
import me.lordedex.core_utils.data.models.db.message.StatusDelivery
import me.lordedex.core_utils.data.models.db.message.StatusPreparing
import me.lordedex.core_utils.data.models.ui.LikeState

data class ChannelServiceMessagesItem(
    val stableId:Long,
    val message:String,

    override val messageId:String?=null,
    override var itemType:Int,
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

    override fun getType(): Int {
        return itemType
    }

    override var isEdited:Boolean=false

    // Copy of this item with all values unchanged
    override fun copy(): CopyableItem {
        // The copy keeps all constructor values, but isEdited lives in the body, so the copy has
        // it reset to false.
        return copy(stableId = stableId)
    }

    /**
     * Checks messageId, message, dateString, stableId and itemType in turn. Counts, tags, file and
     * the status fields are ignored.
     */
    fun areContentsTheSame(messagesItemNew: ChannelServiceMessagesItem): Boolean {
        if(messageId!=messagesItemNew.messageId) return false
        if(message!=messagesItemNew.message) return false
        if(dateString!=messagesItemNew.dateString) return false
        if(stableId!=messagesItemNew.stableId) return false
        return itemType==messagesItemNew.itemType
    }

    override fun toString(): String {
        // The text omits stableId, dateTS and the status fields.
        return "ChannelMessagesServiceItem(message='$message', messageId=$messageId, itemType=$itemType, tags=$tags, dateString='$dateString', likesCount='$likesCount', commentsCount='$commentsCount', file=$file)"
    }
}
