package me.lordedex.core.utils.data.models.adapter.channels

import com.google.android.gms.ads.nativead.NativeAd
import me.lordedex.core.utils.data.models.adapter.chat.ItemType
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.ui.LikeState

/**
 * Ad row in the channel list; unlike the other fields, dateTS, itemId, adIndex and nativeAd
 * have no defaults.
 */
data class ChannelMessagesAdItem(
    override var itemType: Int = ItemType.AD.ordinal,
    override var tags: String? = null,
    override var dateString: String = "",
    override var likesCount: Int = 0,
    override var commentsCount: Int = 0,
    override var file: FileEntity? = null,
    override var dateTS: Long,
    override var statusPreparing: StatusPreparing = StatusPreparing.WAITING,
    override var likeState: Int = LikeState.NONE.ordinal,
    override var statusDelivery: StatusDelivery = StatusDelivery.NOT_DELIVERED,
    override val sourceMessage: Message? = null,
    val itemId: String,
    val adIndex: Int,
    val nativeAd: NativeAd
) : DisplayableChannelItem() {
    /**
     * Built only from itemId and adIndex, so it stays the same when the item is rebuilt with
     * a new nativeAd; itemId "p" and adIndex 3 give "msgIdp3".
     */
    override val messageId: String
        get() = "msgId" + itemId + adIndex
    override var isEdited: Boolean = false

    override val type: Int
        get() = itemType

    /**
     * Only messageId is compared, so a different nativeAd or any other field counts as unchanged.
     */
    fun areContentsTheSame(itemNew: ChannelMessagesAdItem): Boolean {
        if (messageId != itemNew.messageId) return false
        return true
    }
}
