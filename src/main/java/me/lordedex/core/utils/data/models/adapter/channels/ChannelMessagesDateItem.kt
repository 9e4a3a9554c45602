/*
 * Date row for the channel list: a DisplayableChannelItem whose itemType defaults to ItemType.DATE
 * and which needs a dateString and dateTS, with its id and equality check resting on dateTS alone.
 */
package me.lordedex.core.utils.data.models.adapter.channels

import me.lordedex.core.utils.data.models.adapter.chat.ItemType
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.ui.LikeState

data class ChannelMessagesDateItem(
        override var itemType: Int = ItemType.DATE.ordinal,
        override var tags: String? = null,
        override var dateString: String,
        override var likesCount: Int = 0,
        override var commentsCount: Int = 0,
        override var file: FileEntity? = null,
        override var dateTS: Long,
        override var statusPreparing: StatusPreparing = StatusPreparing.WAITING,
        override var likeState: Int = LikeState.NONE.ordinal,
        override var statusDelivery: StatusDelivery = StatusDelivery.NOT_DELIVERED,
        override val sourceMessage: Message? = null
    ) : DisplayableChannelItem() {
        /**
         * Built only from dateTS, so two date rows with the same timestamp share an id; dateTS 42
         * gives "msgId42".
         */
        override val messageId: String
            get() = "msgId" + dateTS

        /**
         * Reads itemType each time, so reassigning itemType changes type as well.
         */
        override val type: Int
            get() = itemType

        override var isEdited: Boolean = false


        /**
         * Only messageId is compared, so a new dateString or count with the same dateTS still
         * counts as the same contents.
         */
        fun areContentsTheSame(itemNew: ChannelMessagesDateItem): Boolean {
            if (messageId != itemNew.messageId) return false
            return true
        }
    }
