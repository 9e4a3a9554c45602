/*
 * Holds one channel message as a list item. fromMessage builds it from a stored Message, copying
 * the entity fields and making a media source from the local path or file id. createDataForVideo
 * later changes the same item in place: it picks a source URL, or hands an unusable file to a
 * callback. areContentsTheSame and areSameExceptScore compare an old item with a new one. The
 * first says whether they match; the second returns the first changed field as a payload object.
 */
package me.lordedex.core_utils.data.models.adapter.channels

import android.net.Uri

import h.g.a.c.l1.p_2
import h.g.a.c.n1.c
import h.g.a.c.x

import l.a.j.BundleFormatter
import l.a.j.FileUrlBuilder
import l.a.j.MediaSourceCreator

import me.lordedex.core_utils.data.models.db.message.FileEntity
import me.lordedex.core_utils.data.models.db.message.Message
import me.lordedex.core_utils.data.models.db.message.MessageType
import me.lordedex.core_utils.data.models.db.message.StatusDelivery
import me.lordedex.core_utils.data.models.db.message.StatusPreparing
import me.lordedex.core_utils.data.models.ui.LikeState

import q.a.a

/**
 * As a data class, equals and hashCode cover every constructor property, including the mutable
 * ones, so changing a var after the item is stored in a hashed collection changes its hash. The
 * status and state Int fields hold enum ordinals, with defaults WAITING, NONE and NOT_DELIVERED.
 */
data class ChannelMessagesListItem(
        val msgInfo: String?,
        var description: String,
        val stableId: Long,
        var cookie: String,
        override val messageId: String,
        override var itemType: Int,
        override var tags: String?,
        override var dateString: String,
        override var likesCount: Int,
        override var commentsCount: Int,
        override var file: FileEntity? = null,
        override var dateTS: String = "",
        override var statusPreparing: Int = StatusPreparing.WAITING.ordinal,
        override var likeState: Int = LikeState.NONE.ordinal,
        override var isEdited: Boolean,
        var sourceUrl: String? = null,
        var localPath: String? = null,
        val preview: String? = null,
        var mediaSource: p_2? = null,
        var defaultTrackSelector: c? = null,
        var defaultLoadControl: x? = null,
        var progressPreparing: Int,
        override var statusDelivery: Int = StatusDelivery.NOT_DELIVERED.ordinal
) : DisplayableChannelItem() {

    /**
     * Mirrors itemType, so reassigning itemType also changes the type the base class reports.
     */
    override val type: Int
        get() = itemType

    fun areContentsTheSame(itemNew: ChannelMessagesListItem): Boolean {
        // stableId is derived from messageId, so items match when all the fields below are equal
        if (messageId != itemNew.messageId) return false
        if (msgInfo != itemNew.msgInfo) return false
        if (description != itemNew.description) return false
        if (tags != itemNew.tags) return false
        if (dateString != itemNew.dateString) return false
        if (likesCount != itemNew.likesCount) return false
        if (commentsCount != itemNew.commentsCount) return false
        if (stableId != itemNew.stableId) return false
        // Only the file's local path and downloaded flag are compared, through safe calls, so a
        // null file on both sides passes.
        if (itemNew.file?.fileLocalPath != file?.fileLocalPath) return false
        if (itemNew.file?.isDownloaded != file?.isDownloaded) return false

        // likeState, statusPreparing, isEdited, cookie and the media fields are not compared, so
        // items that differ only in those count as the same content; a likeState change is
        // reported by areSameExceptScore instead.
        if (progressPreparing != itemNew.progressPreparing) return false
        if (statusDelivery != itemNew.statusDelivery) return false

        return true
    }

    /**
     * Checks in a fixed order and returns only the first difference: likeState, then likesCount,
     * then statusDelivery; null means none of the three changed. For example, with likeState equal
     * and likesCount going from 3 to 4, it returns PayloadCounts(4), even if statusDelivery also
     * changed.
     */
    fun areSameExceptScore(itemNew: ChannelMessagesListItem): Any? {
        a.i("-> args: itemNew: $itemNew")
        if (likeState != itemNew.likeState)
            return PAYLOAD_LIKE_STATE

        if (likesCount != itemNew.likesCount)
            return PayloadCounts(itemNew.likesCount)

        if (statusDelivery != itemNew.statusDelivery)
            // The flag is true only when the new status is ERROR; any other change, such as to
            // NOT_DELIVERED, gives false.
            return PayloadSendingError(itemNew.statusDelivery == StatusDelivery.ERROR.ordinal)
        return null
    }

    /**
     * Passes msgInfo, description and both dates through BundleFormatter; sourceUrl, localPath,
     * preview, the media fields, isEdited, progressPreparing and statusDelivery are not printed.
     */
    override fun toString(): String {
        return "ChannelMessagesListItem(msgInfo=${msgInfo?.let { BundleFormatter.formatText(it) }}, " +
                "description='${BundleFormatter.formatText(description)}', stableId=$stableId, messageId='$messageId', " +
                "itemType=$itemType, tags=$tags, dateString='${BundleFormatter.formatDate(dateString)}', likesCount='$likesCount', " +
                "commentsCount='$commentsCount', file=$file, statusPreparing=$statusPreparing, " +
                "likeState=$likeState, cookie=$cookie, dateTs=${BundleFormatter.formatDate(dateTS)})"
    }

    /**
     * The first twelve arguments are passed by position, the rest by name. statusPreparing and
     * likeState are not passed, so they take their defaults WAITING and NONE, and sourceUrl,
     * localPath, preview, mediaSource, defaultTrackSelector and defaultLoadControl start as null.
     * The file reference is shared with the original.
     */
    override fun copy(): ChannelMessagesListItem {
        return ChannelMessagesListItem(
                msgInfo,
                description,
                stableId,
                cookie,
                messageId,
                itemType,
                tags,
                dateString,
                likesCount,
                commentsCount,
                file,
                dateTS,
                isEdited = isEdited,
                progressPreparing = progressPreparing,
                statusDelivery = statusDelivery
        )
    }

    companion object {

        /**
         * True for any status except FAILED and IN_PROGRESS, so WAITING, for example, lets
         * createDataForVideo call its callback.
         */
        private fun isPreparable(message: Message): Boolean {
            return message.messageEntity.statusPreparing != StatusPreparing.FAILED.ordinal
                    && message.messageEntity.statusPreparing != StatusPreparing.IN_PROGRESS.ordinal
        }

        /**
         * commentsCount is filled from the entity's views, and tags is always empty. sourceUrl
         * stays null until createDataForVideo runs. mediaSource is built on each call, with the
         * same cookie that is stored in the item.
         */
        fun fromMessage(message: Message, cookieString: String, dateString: String): ChannelMessagesListItem {
            return ChannelMessagesListItem(
                    messageId = message.messageEntity.msgId,
                    msgInfo = message.messageEntity.msgInfo,
                    description = getDescriptionByMsgType(message.messageEntity),
                    likesCount = message.messageEntity.likes.toInt(),
                    commentsCount = message.messageEntity.views.toInt(),
                    file = message.fileEntity,
                    isEdited = message.messageEntity.isEdited,
                    itemType = fromMessageType(MessageType.fromOrdinal(message.messageEntity.type)),
                    stableId = doStableId(message.messageEntity.msgId),
                    statusPreparing = message.messageEntity.statusPreparing,
                    likeState = message.messageEntity.likeState,
                    progressPreparing = message.messageEntity.progressPreparing,
                    mediaSource = createMediaSource(message, cookieString),
                    statusDelivery = message.messageEntity.statusDelivery,
                    tags = "",
                    dateString = dateString,
                    cookie = cookieString,
            )
        }

        /**
         * Updates the receiver in place and returns it. The when picks the first usable source: a
         * non-empty local path, else a remote path starting with "http". Otherwise, if the message
         * is preparable, the file goes to the callback and sourceUrl is left unchanged.
         */
        @JvmStatic
        fun ChannelMessagesListItem.createDataForVideo(
                channelMessage: Message,
                callback: (fileEntity: FileEntity) -> Unit
        ): ChannelMessagesListItem {
            // Read once into a local so the smart casts below hold, since the property is mutable.
            val file = this.file
            when {
                file == null -> a.i("-> file is null, msgId:${channelMessage.messageEntity.msgId}")
                !file.fileLocalPath.isNullOrEmpty() -> {
                    sourceUrl = file.fileLocalPath
                }
                !file.fileRemotePath.isNullOrEmpty() && file.fileRemotePath!!.startsWith("http") -> {
                    sourceUrl = file.fileRemotePath
                }
                else -> {
                    a.i("-> here we work with bad fileRemotePath: ${file.fileRemotePath}")
                    if (isPreparable(channelMessage)) {
                        callback.invoke(file)
                    }
                }
            }
            // Runs after every branch, including a null file, so the item always takes the
            // message's current progress.
            progressPreparing = channelMessage.messageEntity.progressPreparing
            return this
        }

        // Prefers the local file; otherwise builds a remote source from the file id
        private fun createMediaSource(message: Message, cookieString: String): p_2? {
            a.a("-> args: message: $message, cookieString: $cookieString")
            val path = message.fileEntity?.fileLocalPath
            return when {
                path.isNullOrEmpty().not() -> {
                    MediaSourceCreator.createLocal(Uri.parse(path))
                }

                message.fileEntity?.fileId != null -> {
                    // A file id that already starts with "http" is used as the URL; any other id
                    // goes through FileUrlBuilder.
                    val url = if (message.fileEntity?.fileId!!.startsWith("http")) {
                        message.fileEntity?.fileId
                    } else {
                        FileUrlBuilder.buildUrl(message.fileEntity?.fileId!!)
                    }

                    // The cookie and the message's chatWith are passed along with the URL.
                    MediaSourceCreator.createRemote(
                            Uri.parse(url),
                            cookieString,
                            message.messageEntity.chatWith
                    )
                }
                else -> null
            }
        }

    }

}
