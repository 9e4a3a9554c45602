/*
 * Holds one contact entry of a channel list, with its message metadata, counters and delivery
 * state, and supplies the comparisons an item diff can use. areContentsTheSame judges whether two
 * entries show the same content from four fields. areSameExceptScore returns a payload object for
 * the first changed field among likeState, likesCount and statusDelivery, for a partial update.
 * equals and hashCode are written by hand over every constructor field and leave out isEdited.
 */
package me.lordedex.core.utils.data.models.adapter.channels

import logging.Logger
import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.ui.LikeState

data class ChannelContactItem(
    val stableId: Long,
    var contactModel: ContactModel? = null,
    override val messageId: String? = null,
    override var itemType: Int,
    override var dateTS: Long,
    override var tags: String? = null,
    override var dateString: String,
    override var likesCount: Int = -1,
    override var commentsCount: Int = -1,
    override var file: FileEntity? = null,
    override var statusPreparing: StatusPreparing = StatusPreparing.WAITING,
    override var likeState: Int = LikeState.NONE.ordinal,
    override var statusDelivery: StatusDelivery = StatusDelivery.NOT_DELIVERED,
    override val sourceMessage: Message?) : DisplayableChannelItem() {
    /**
     * It is declared in the body, so it plays no part in equals, hashCode, copy or toString, and
     * each new instance starts false.
     */
    override var isEdited: Boolean = false

    /**
     * Only messageId, contactModel, dateString and stableId are compared, so a change in counts,
     * likes or delivery alone still counts as the same contents.
     */
    fun areContentsTheSame(messagesItemNew: ChannelContactItem): Boolean {
        if(this.messageId != messagesItemNew.messageId) return false
        if(this.contactModel != messagesItemNew.contactModel) return false
        if(this.dateString != messagesItemNew.dateString) return false
        if(this.stableId != messagesItemNew.stableId) return false
        return true
    }

    /**
     * The checks run in a fixed order and return at the first difference: if both likeState and
     * likesCount changed, only the like-state payload comes back. Null means none of the three
     * differ.
     */
    fun areSameExceptScore(itemNew: ChannelContactItem): Any? {
        Logger.d("-> args: itemNew: $itemNew")
        if(likeState != itemNew.likeState) {
            return payloadLikeState
        }

        if(likesCount != itemNew.likesCount) {
            return PayloadCounts(itemNew.likesCount)
        }

        if(statusDelivery != itemNew.statusDelivery) {
            // The payload is true only when the new status is ERROR, and false for any other
            // change.
            return PayloadSendingError(itemNew.statusDelivery == StatusDelivery.ERROR)
        }

        return null
    }

    /**
     * It reads through to itemType, so reassigning itemType also changes type.
     */
    override val type: Int
        get() = itemType

    /**
     * It leaves out dateTS, statusDelivery, sourceMessage and isEdited, and the Logger call in
     * areSameExceptScore prints this form.
     */
    override fun toString(): String {
        return "ChannelContactItem(stableId=$stableId, contactModel='$contactModel', messageId=$messageId, itemType=$itemType, " +
                "tags=$tags, dateString='$dateString', likesCount='$likesCount', commentsCount='$commentsCount', file=$file, " +
                "statusPreparing=$statusPreparing, likeState=$likeState)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChannelContactItem) return false

        if (stableId != other.stableId) return false
        if (contactModel != other.contactModel) return false
        if (messageId != other.messageId) return false
        if (itemType != other.itemType) return false
        if (dateTS != other.dateTS) return false
        if (tags != other.tags) return false
        if (dateString != other.dateString) return false
        if (likesCount != other.likesCount) return false
        if (commentsCount != other.commentsCount) return false
        if (file != other.file) return false
        if (statusPreparing != other.statusPreparing) return false
        if (likeState != other.likeState) return false
        if (statusDelivery != other.statusDelivery) return false
        if (sourceMessage != other.sourceMessage) return false

        return true
    }

    /**
     * It mixes the same fields that equals compares, multiplying by 31 at each step and using 0
     * for nulls, so equal items hash alike.
     */
    override fun hashCode(): Int {
        var result = stableId.hashCode()
        result = 31 * result + (contactModel?.hashCode() ?: 0)
        result = 31 * result + (messageId?.hashCode() ?: 0)
        result = 31 * result + itemType
        result = 31 * result + dateTS.hashCode()
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + dateString.hashCode()
        result = 31 * result + likesCount
        result = 31 * result + commentsCount
        result = 31 * result + (file?.hashCode() ?: 0)
        result = 31 * result + statusPreparing.hashCode()
        result = 31 * result + likeState
        result = 31 * result + statusDelivery.hashCode()
        result = 31 * result + (sourceMessage?.hashCode() ?: 0)
        return result
    }
}
