/*
 * Represents a video message as a chat-list item and builds it from either a stored Message or a
 * MessageView. The companion factories copy the text, status and progress values, format the time
 * as HH:mm, and call a private builder. That builder uses a local file URI when one exists and
 * otherwise a remote URL together with the cookie string. getChangedFields compares an old item
 * with a new one property by property and returns the names that differ. An item whose media
 * source could not be built reports failedToRender.
 */
package me.lordedex.core_utils.data.models.adapter.chat

import android.net.Uri

import h.g.a.c.x
import h.g.a.c.l1.p_2
import h.g.a.c.n1.c

import lib.app.utils.BundleFormatter
import lib.app.utils.DateUtils
import lib.app.utils.MediaSourceFactory
import lib.app.utils.toFullUrl

import me.lordedex.core_utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core_utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core_utils.data.models.db.message.Message
import me.lordedex.core_utils.data.models.db.message.MessageType
import me.lordedex.core_utils.data.models.db.message.MessageView
import me.lordedex.core_utils.data.models.db.message.StatusDelivery
import me.lordedex.core_utils.data.models.db.message.StatusPreparing

import q.a.a

/**
 * Enum-valued properties such as itemType, statusDelivery and statusPreparing are stored as
 * ordinals; within this class only toString turns them back into enum names. progressPreparing has
 * no default, so every construction must pass it.
 */
open class ChatVideoItem(
    override var msgId: String?,
    override var profileId: String? = null,
    override val messageText: String?,
    override var isIncoming: Boolean = true,
    override var itemType: Int = ItemType.VIDEO.ordinal,
    override var date: String = "",
    override var messageDate: String = "",
    override var isGroup: Boolean = false,
    override var statusDelivery: Int = 0,
    override var statusPreparing: Int = StatusPreparing.WAITING.ordinal,
    override var isEdited: Boolean = false,
    val preview: String? = null,
    var mediaSource: p_2? = null,
    var defaultTrackSelector: c? = null,
    var defaultLoadControl: x? = null,
    var progressPreparing: Int,
    override val replyMessageID: String?,
    override val replyMessageType: Int,
    override val replyAuthor: String?,
    override val replyImage: Any?,
    override var replyMessage: String?,
    override val replyIncoming: Boolean,
) : DisplayableMessageChatItem {
    override val softUpdateField: Set<String> get() = softUpdateFields
    /**
     * Builds a new instance from the current values; mediaSource, defaultTrackSelector,
     * defaultLoadControl and replyImage are passed as the same object references, so the copy and
     * the original share them.
     */
    override fun copy(): DisplayableChatItem =
        ChatVideoItem(
            msgId,
            profileId,
            messageText,
            isIncoming,
            itemType,
            date,
            messageDate,
            isGroup,
            statusDelivery,
            statusPreparing,
            isEdited,
            preview,
            mediaSource,
            defaultTrackSelector,
            defaultLoadControl,
            progressPreparing,
            replyMessageID,
            replyMessageType,
            replyAuthor,
            replyImage,
            replyMessage,
            replyIncoming,
        )

    /**
     * True exactly when no media source was attached, for example when the builder found neither a
     * local path nor a file id.
     */
    override fun failedToRender(): Boolean = mediaSource == null

    /**
     * Only the ten properties tested below are compared; msgId, profileId, preview, mediaSource
     * and the reply properties are not, so a change limited to them yields an empty set. Example:
     * if only statusDelivery and progressPreparing differ, the result holds just those two names.
     */
    override fun getChangedFields(itemNew: DisplayableMessageChatItem): Set<String> {
        a.i("-> old item: $this \nnew item: $itemNew")
        val changedFields = HashSet<String>()
        // A different runtime class ends the comparison at once with the single marker name
        // javaClass; passing this check also guarantees that the cast below succeeds.
        if (this.javaClass != itemNew.javaClass) {
            changedFields.add("javaClass")
            return changedFields
        }

        val videoItem = itemNew as ChatVideoItem

        if (itemType != videoItem.itemType) changedFields.add("itemType")
        if (messageText != videoItem.messageText) changedFields.add("messageText")
        if (date != videoItem.date) changedFields.add("date")
        if (messageDate != videoItem.messageDate) changedFields.add("messageDate")
        if (isEdited != videoItem.isEdited) changedFields.add("isEdited")

        if (isIncoming != videoItem.isIncoming) changedFields.add("isIncoming")
        if (statusDelivery != videoItem.statusDelivery) changedFields.add("statusDelivery")
        if (statusPreparing != videoItem.statusPreparing) changedFields.add("statusPreparing")
        if (isGroup != videoItem.isGroup) changedFields.add("isGroup")
        if (progressPreparing != videoItem.progressPreparing) changedFields.add("progressPreparing")

        a.i("-> changedFields: ${changedFields.joinToString()}")
        // An empty HashSet is replaced by emptySet(); a non-empty result is the HashSet itself.
        if (changedFields.isEmpty()) return emptySet()
        return changedFields
    }


    companion object {
        /**
         * Prefers the local file over the network: a non-empty fileLocalPath is parsed as a URI
         * and opened locally, and an empty string counts as absent. Returns null when the message
         * has no fileEntity.
         */
        private fun buildMediaSource(
            message: Message,
            cookieString: String?
        ): p_2? {
            a.a("-> args: message: $message")
            val fileEntity = message.fileEntity
            return if (fileEntity != null) {
                if (!fileEntity.fileLocalPath.isNullOrEmpty()) {
                    MediaSourceFactory.instance.createLocal(
                        Uri.parse(fileEntity.fileLocalPath)
                    )
                } else {
                    // isFileIdUrl decides whether fileId is already a full address or must first
                    // be expanded with toFullUrl before parsing.
                    val fileId: String =
                        if (fileEntity.isFileIdUrl) fileEntity.fileId else fileEntity.fileId.toFullUrl()
                    MediaSourceFactory.instance.createRemote(
                        Uri.parse(fileId),
                        cookieString,
                        fileEntity.chatWith
                    )
                }
            } else null
        }

        /**
         * Makes the same local-first choice as buildMediaSource, but reads the flattened
         * MessageView fields, which carry no flag saying whether the id is a URL.
         */
        private fun buildMediaSourceFromView(
            message: MessageView,
            cookieString: String?
        ): p_2? {
            a.a("-> args: message: $message")
            return if (!message.fileLocalPath.isNullOrEmpty()) {
                MediaSourceFactory.instance.createLocal(
                    Uri.parse(message.fileLocalPath)
                )
            } else {
                val urlID = message.fileId

                urlID?.let {
                    // The id counts as a URL when it starts with the text http, so an https
                    // address also passes unchanged; any other id, such as a bare identifier, is
                    // expanded with toFullUrl.
                    val fileId: String = if (!urlID.startsWith("http"))
                        urlID.toFullUrl()
                    else
                        urlID
                    MediaSourceFactory.instance.createRemote(
                        Uri.parse(fileId),
                        cookieString,
                        message.chatWith
                    )
                } ?: run {
                    // reached when there is no file id or no remote source could be built
                    a.a("-> fileID is null here for: $message")
                    null
                }
            }
        }

        /**
         * Builds the item from the entity inside message. The reply properties are fixed to null,
         * 0 and false, and date keeps its empty default while messageDate holds the HH:mm time.
         */
        fun fromMessage(
            message: Message,
            cookieString: String,
            selfID: String,
            dateUtils: DateUtils
        ) =
            with(message.messageEntity) {
                val videoItem =
                    ChatVideoItem(
                        msgId = msgId,
                        profileId = msgFrom,
                        messageText = messageText,
                        isIncoming = isIncoming,
                        itemType = ItemType.VIDEO.ordinal,
                        mediaSource = buildMediaSource(message, cookieString),
                        preview = msgInfo,
                        messageDate = dateUtils.format("HH:mm", date),
                        isGroup = isGroup,
                        statusDelivery = statusDelivery,
                        statusPreparing = statusPreparing,
                        progressPreparing = progressPreparing,
                        replyMessageID = null,
                        replyMessageType = 0,
                        replyAuthor = null,
                        replyImage = null,
                        replyMessage = null,
                        replyIncoming = false
                    )
                a.i("-> selfID: $selfID\nmessage: $message\nresult: $videoItem")
                videoItem
            }

        /**
         * Like fromMessage, but the time comes from dateOrCurrent and the reply properties come
         * from the view. replyIncoming is derived from selfID, and replyImage comes from
         * getReplyImage with the cookie string.
         */
        fun fromMessageView(
            message: MessageView,
            cookieString: String,
            selfID: String,
            dateUtils: DateUtils
        ) =
            with(message) {
                val videoItem =
                    ChatVideoItem(
                        msgId = id,
                        profileId = msgFrom,
                        messageText = messageText,
                        isIncoming = isIncoming,
                        itemType = ItemType.VIDEO.ordinal,
                        mediaSource = buildMediaSourceFromView(message, cookieString),
                        preview = msgInfo,
                        messageDate = dateUtils.format("HH:mm", dateOrCurrent),
                        isGroup = isGroup,
                        statusDelivery = statusDelivery,
                        statusPreparing = statusPreparing,
                        progressPreparing = progressPreparing,
                        replyMessageID = replyMessageID,
                        replyMessageType = replyMessageType,
                        replyAuthor = replyAuthorId,
                        replyImage = getReplyImage(cookieString),
                        replyMessage = replyText,
                        replyIncoming = getReplyIncoming(selfID)

                    )
                a.i("-> selfID: $selfID\nmessage: $message\nresult: $videoItem")
                videoItem
            }

        /**
         * Names returned by softUpdateField for every instance; each matches a name that
         * getChangedFields can add.
         */
        val softUpdateFields = setOf(
            "statusDelivery", "statusPreparing", "progressPreparing"
        )
    }

    /**
     * messageText and preview pass through BundleFormatter.escaper before being embedded, and
     * ordinals are printed as enum names. An itemType outside ItemType's range therefore makes
     * this method throw, except -1, which prints as NETWORK.
     */
    override fun toString(): String {
        return "ChatVideoItem(msgId=$msgId, profileId=$profileId, messageText=${
            messageText?.let {
                BundleFormatter.escaper.escape(
                    it
                )
            }
        }, isIncoming=$isIncoming, itemType=${ItemType.fromOrdinal(itemType)}, date='$date', messageDate='$messageDate', isGroup=$isGroup, statusDelivery=${
            StatusDelivery.fromOrdinal(
                statusDelivery
            )
        }, statusPreparing=${StatusPreparing.fromOrdinal(statusPreparing)}, isEdited=$isEdited, preview=${
            preview?.let {
                BundleFormatter.escaper.escape(
                    it
                )
            }
        }, mediaSource=$mediaSource, defaultTrackSelector=$defaultTrackSelector, defaultLoadControl=$defaultLoadControl, replyMessageID=$replyMessageID, replyMessageType=${
            MessageType.fromOrdinal(
                replyMessageType
            )
        }, replyAuthor=$replyAuthor, replyImage=$replyImage, replyMessage=$replyMessage, replyIncoming=$replyIncoming)"
    }


}
