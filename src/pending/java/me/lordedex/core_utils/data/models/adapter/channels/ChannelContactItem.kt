/*
 * Models a contact shared in a channel feed as a DisplayableChannelItem, keeping delivery,
 * preparation and like state as Int enum ordinals. areContentsTheSame compares identity and
 * displayed fields. areSameExceptScore returns a payload for like, like-count or delivery changes,
 * so the two split full rebinds from partial ones.
 */
package me.lordedex.core_utils.data.models.adapter.channels

import me.lordedex.core_utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core_utils.data.models.db.message.FileEntity
import me.lordedex.core_utils.data.models.db.message.StatusDelivery
import me.lordedex.core_utils.data.models.db.message.StatusPreparing
import me.lordedex.core_utils.data.models.ui.LikeState

import q.a.a

/**
 * The Int status fields hold enum ordinals, so reordering the constants of StatusPreparing,
 * LikeState or StatusDelivery changes what held values mean; likesCount and commentsCount default
 * to -1.
 */
class ChannelContactItem(
    val stableId: Long,
    var contactModel: ContactModel? = null,
    override val messageId: String? = null,
    override var itemType: Int,
    override var dateTS: String,
    override var tags: String? = null,
    override var dateString: String,
    override var likesCount: Int = -1,
    override var commentsCount: Int = -1,
    override var file: FileEntity? = null,
    override var statusPreparing: Int = StatusPreparing.WAITING.ordinal,
    override var likeState: Int = LikeState.NONE.ordinal,
    override var statusDelivery: Int = StatusDelivery.NOT_DELIVERED.ordinal
) : DisplayableChannelItem() {

    override var isEdited: Boolean = false

    /**
     * Builds a new item from every constructor value; isEdited is not a constructor parameter, so
     * the copy has its default of false.
     */
    override fun copy() =
        ChannelContactItem(
            stableId,
            contactModel,
            messageId,
            itemType,
            dateTS,
            tags,
            dateString,
            likesCount,
            commentsCount,
            file,
            statusPreparing,
            likeState,
            statusDelivery
        )

    override fun getType() = itemType

    /**
     * Returns false on the first mismatch among messageId, contactModel (by its equals),
     * dateString and stableId; like state, counts, file and statuses are not compared here.
     */
    fun areContentsTheSame(messagesItemNew: ChannelContactItem): Boolean {
        if (messageId != messagesItemNew.messageId) {
            return false
        }
        if (contactModel != messagesItemNew.contactModel) {
            return false
        }
        if (dateString != messagesItemNew.dateString) {
            return false
        }
        return stableId == messagesItemNew.stableId
    }

    // Returns a payload describing the first changed field for a partial rebind, or null if none changed
    fun areSameExceptScore(itemNew: ChannelContactItem): Any? {
        a.a("-> args: itemNew: $itemNew")
        // Checks run in order and only the first hit is returned: if a new like moves likeState
        // and also likesCount from 3 to 4, only PAYLOAD_LIKE_STATE comes back.
        if (likeState != itemNew.likeState) return PAYLOAD_LIKE_STATE
        if (likesCount != itemNew.likesCount) return PayloadCounts(itemNew.likesCount)
        // The payload flag is true only when the new status equals StatusDelivery.ERROR, so a
        // change to any other status reports false.
        if (statusDelivery != itemNew.statusDelivery) return PayloadSendingError(itemNew.statusDelivery == StatusDelivery.ERROR.ordinal)
        // Changes to commentsCount, file, tags or statusPreparing alone also yield null here.
        return null
    }

    override fun toString(): String {
        return "ChannelContactItem(stableId=$stableId, contactModel='$contactModel', messageId=$messageId, itemType=$itemType, tags=$tags, dateString='$dateString', likesCount='$likesCount', commentsCount='$commentsCount', file=$file, statusPreparing=$statusPreparing, likeState=$likeState)"
    }
}
