/*
 * Holds one GIF message as a row of the channel list, together with the message's counters,
 * statuses, file and GIF metadata. fromMessage builds it from a stored Message and takes the GIF
 * fields from the message's optional gifEntity. equals and hashCode cover every constructor field,
 * so two items match only if all of them are equal, sourceMessage included. areContentsTheSame
 * checks a narrower set of fields meant for spotting visible changes. Many fields are var, so an
 * item can change after it is built, and doing so changes its equality and hash.
 */
package me.lordedex.core.utils.data.models.adapter.channels

import extensions.toLogString
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.ui.LikeState

/**
 * Channel message item for GIF.
 */
data class ChannelGifListItem(
    val msgInfo: String?,
    var description: CharSequence,
    val stableId: Long,
    override val messageId: String,
    override var itemType: Int,
    override var tags: String?,
    override var dateString: String,
    override var likesCount: Int,
    override var commentsCount: Int,
    override var file: FileEntity? = null,
    override var dateTS: Long,
    override var statusPreparing: StatusPreparing = StatusPreparing.WAITING,
    override var likeState: Int = LikeState.NONE.ordinal,
    override var isEdited: Boolean,
    override var statusDelivery: StatusDelivery = StatusDelivery.NOT_DELIVERED,
    override val sourceMessage: Message?,
    var gifId: String?,
    val gifUrl: String?,
    var gifPreview: String?,
    var gifWidth: Int?,
    var gifHeight: Int?
) : DisplayableChannelItem() {

    /**
     * Reads itemType on every call, so reassigning itemType also changes the view type this item
     * reports.
     */
    override val type: Int
        get() = itemType

    /**
     * Compares only the fields listed here. The file is checked by local path and download flag
     * rather than as a whole, and senderName and senderAvatarFileId come from the parent class.
     * dateTS, statusPreparing, likeState and isEdited are not compared, so an update that changes
     * only those fields reports the same contents.
     */
    fun areContentsTheSame(itemNew: ChannelGifListItem): Boolean {
        return this.messageId == itemNew.messageId
                && this.msgInfo == itemNew.msgInfo
                && this.description == itemNew.description
                && this.tags == itemNew.tags
                && this.dateString == itemNew.dateString
                && this.likesCount == itemNew.likesCount
                && this.commentsCount == itemNew.commentsCount
                && this.stableId == itemNew.stableId
                && itemNew.file?.fileLocalPath == this.file?.fileLocalPath
                && itemNew.file?.isDownloaded == this.file?.isDownloaded
                && this.statusDelivery == itemNew.statusDelivery
                && this.gifId == itemNew.gifId
                && this.gifUrl == itemNew.gifUrl
                && this.gifPreview == itemNew.gifPreview
                && this.gifWidth == itemNew.gifWidth
                && this.gifHeight == itemNew.gifHeight
                && this.senderName == itemNew.senderName
                && this.senderAvatarFileId == itemNew.senderAvatarFileId
    }

    companion object {
        /**
         * messageText is passed in rather than read from the entity, so the caller decides how the
         * description looks, and dateString is likewise prepared by the caller.
         */
        fun fromMessage(
            message: Message,
            dateString: String,
            messageText: CharSequence
        ): ChannelGifListItem {

            // stableId is derived from msgId through doStableId, so two items built from the same
            // message get the same id. itemType goes from the stored ordinal through
            // MessageType.fromOrdinal and then fromMessageType. When gifEntity is null, all five
            // gif fields stay null.
            return ChannelGifListItem(
                stableId = doStableId(message.messageEntity.msgId),
                messageId = message.messageEntity.msgId,
                description = messageText,
                tags = "",
                msgInfo = message.messageEntity.msgInfo,
                dateString = dateString,
                likesCount = message.messageEntity.likes.toInt(),
                commentsCount = message.messageEntity.views.toInt(),
                file = message.fileEntity,
                isEdited = message.messageEntity.isEdited,
                itemType = fromMessageType(
                    MessageType.fromOrdinal(
                        message.messageEntity.type
                    )
                ),
                statusPreparing = message.messageEntity.statusPreparing,
                dateTS = message.messageEntity.date,
                likeState = message.messageEntity.likeState,
                statusDelivery = message.messageEntity.statusDelivery,
                gifId = message.gifEntity?.id,
                gifUrl = message.gifEntity?.url,
                gifPreview = message.gifEntity?.preview,
                gifWidth = message.gifEntity?.width,
                gifHeight = message.gifEntity?.height,
                sourceMessage = message
            )
        }
    }

    /**
     * msgInfo and dateString are shortened for the log instead of being printed raw. Gif fields,
     * isEdited, statusDelivery and sourceMessage are left out.
     */
    override fun toString(): String {
        return "ChannelMessagesListItem(" +
                "msgInfo=${msgInfo?.toLogString()}" +
                ", description='$description'" +
                ", stableId=$stableId" +
                ", messageId='$messageId'" +
                ", itemType=$itemType" +
                ", tags=$tags" +
                ", dateString='${dateString.toLogString()}'" +
                ", likesCount='$likesCount'" +
                ", commentsCount='$commentsCount'" +
                ", file=$file" +
                ", statusPreparing=$statusPreparing" +
                ", likeState=$likeState" +
                ", dateTs=$dateTS" +
                ")"
    }

    /**
     * Written by hand, yet it compares all twenty-one constructor fields. Because description is a
     * CharSequence, a String and a styled text with the same characters may not compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChannelGifListItem) return false

        if (msgInfo != other.msgInfo) return false
        if (description != other.description) return false
        if (stableId != other.stableId) return false
        if (messageId != other.messageId) return false
        if (itemType != other.itemType) return false
        if (tags != other.tags) return false
        if (dateString != other.dateString) return false
        if (likesCount != other.likesCount) return false
        if (commentsCount != other.commentsCount) return false
        if (file != other.file) return false
        if (dateTS != other.dateTS) return false
        if (statusPreparing != other.statusPreparing) return false
        if (likeState != other.likeState) return false
        if (isEdited != other.isEdited) return false
        if (statusDelivery != other.statusDelivery) return false
        // sourceMessage takes part in equality, so two items with equal display fields still
        // differ when they are built from unequal Message objects.
        if (sourceMessage != other.sourceMessage) return false
        if (gifId != other.gifId) return false
        if (gifUrl != other.gifUrl) return false
        if (gifPreview != other.gifPreview) return false
        if (gifWidth != other.gifWidth) return false
        if (gifHeight != other.gifHeight) return false

        return true
    }

    /**
     * Combines the same fields as equals using the usual multiplier of 31, so equal items always
     * hash equally. A null field adds 0.
     */
    override fun hashCode(): Int {
        var result = msgInfo?.hashCode() ?: 0
        result = 31 * result + description.hashCode()
        result = 31 * result + stableId.hashCode()
        result = 31 * result + messageId.hashCode()
        result = 31 * result + itemType
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + dateString.hashCode()
        result = 31 * result + likesCount
        result = 31 * result + commentsCount
        result = 31 * result + (file?.hashCode() ?: 0)
        result = 31 * result + dateTS.hashCode()
        result = 31 * result + statusPreparing.hashCode()
        result = 31 * result + likeState
        // isEdited adds 1 when true and 0 when false. For example, with a result of 10 before this
        // step and isEdited true, the result becomes 31 * 10 + 1 = 311.
        result = 31 * result + (if (isEdited) 1 else 0)
        result = 31 * result + statusDelivery.hashCode()
        result = 31 * result + (sourceMessage?.hashCode() ?: 0)
        result = 31 * result + (gifId?.hashCode() ?: 0)
        result = 31 * result + (gifUrl?.hashCode() ?: 0)
        result = 31 * result + (gifPreview?.hashCode() ?: 0)
        result = 31 * result + (gifWidth?.hashCode() ?: 0)
        result = 31 * result + (gifHeight?.hashCode() ?: 0)
        return result
    }
}
