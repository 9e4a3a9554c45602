/*
 * Builds the chat list's video message items and compares them when the list updates. The two
 * companion factories map either a stored Message or a MessageView onto a ChatVideoItem. Each
 * factory picks a local or remote MediaSource through the MediaSourceFactory it is given, and
 * passes the cookie string along for remote playback. An item whose source could not be built
 * reports failedToRender. getChangedFields then names which displayed properties differ between an
 * old and a new item, and id exposes msgId as the item's key.
 */
package me.lordedex.core.utils.data.models.adapter.chat

import android.net.Uri
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.TrackSelector
import media.MediaSourceFactory
import logging.Logger
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageView
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import media.MediaUrlUtils

/**
 * Immutable snapshot of one video message. The media source, track selector and load control are
 * constructor properties, so data-class equality and copies include them. progressPreparing has no
 * default, so every caller must supply it.
 */
data class ChatVideoItem(

    override val msgId: String,
    override val profileId: String? = null,
    override val messageText: String?,
    override val isIncoming: Boolean = true,
    override val itemType: ItemType = ItemType.VIDEO,
    override val date: String = "",
    override val messageDate: String = "",
    override val isGroup: Boolean = false,
    override val statusDelivery: StatusDelivery,
    override val statusPreparing: StatusPreparing = StatusPreparing.WAITING,
    override val isEdited: Boolean = false,

    val preview: String? = null,
    val mediaSource: MediaSource? = null,
    val defaultTrackSelector: TrackSelector? = null,
    val defaultLoadControl: LoadControl? = null,
    val progressPreparing: Int,
    override val replyMessageId: String?,
    override val replyMessageType: Int,
    override val replyAuthor: String?,
    override val replyImage: Any?,
    override val replyMessage: String?,
    override val replyIncoming: Boolean,
    override val dateInMillis: Long

) : DisplayableMessageChatItem {

    /**
     * True only when no MediaSource was built, for example a Message with no fileEntity, or a
     * MessageView with neither a local path nor a fileId.
     */
    override fun failedToRender(): Boolean {
        return mediaSource == null
    }

    companion object {
        /**
         * Returns null when the message carries no file entity. A non-empty local path wins over
         * the remote id, and the remote branch also hands the factory the cookie string and the
         * fileEntity's chatWith value.
         */
        private fun createMediaSource(
            message: Message,
            cookieString: String,
            mediaSourceFactory: MediaSourceFactory
        ): MediaSource? {
            // Logs the whole message, including its file entity, at debug level on every call.
            Logger.debug("-> args: message: $message")
            val fileEntity = message.fileEntity
            if(fileEntity == null) {
                return null
            }
            // A downloaded file is played locally, otherwise the video is streamed from the server
            val fileLocalPath = fileEntity.fileLocalPath
            val mediaSource = if(!fileLocalPath.isNullOrEmpty()) {
                val uri: Uri = Uri.parse(fileLocalPath)
                mediaSourceFactory.createFromLocalUri(uri)
            } else {
                // A fileId that is already a URL is used as is; otherwise MediaUrlUtils.url
                // expands it.
                val uri: Uri = Uri.parse(
                    fileEntity.fileId.let { url ->
                        if(fileEntity.isFileIdUrl) url
                        else MediaUrlUtils.url(url)
                    }
                )
                mediaSourceFactory.createFromRemoteUri(uri, cookieString, fileEntity.chatWith)
            }

            return mediaSource
        }

        /**
         * Makes the same choice as createMediaSource but reads from the flattened MessageView.
         * There is no isFileIdUrl flag here, so an id starting with "http" is treated as a full
         * URL, and a null fileId yields a null source instead of failing.
         */
        private fun createMediaSourceFromView(
            message: MessageView,
            cookieString: String,
            mediaSourceFactory: MediaSourceFactory
        ): MediaSource? {
            Logger.debug("-> args: message: $message")
            val fileLocalPath = message.fileLocalPath
            val mediaSource = if(!fileLocalPath.isNullOrEmpty()) {
                val uri: Uri = Uri.parse(fileLocalPath)
                mediaSourceFactory.createFromLocalUri(uri)
            } else {
                // An id such as "abc" goes through MediaUrlUtils.url, while any id beginning with
                // "http", including "https" ones, is parsed unchanged.
                val fileUrl = message.fileId?.let { fileId ->
                    if(fileId.startsWith("http")) {
                        fileId
                    } else {
                        MediaUrlUtils.url(fileId)
                    }
                }
                val remoteSource = fileUrl?.let { url ->
                    val uri: Uri = Uri.parse(url)
                    mediaSourceFactory.createFromRemoteUri(uri, cookieString, message.chatWith)
                }

                // This branch only logs; the null source is still returned, so the item reports
                // failedToRender.
                if(remoteSource == null) {
                    Logger.debug("-> fileId is null here for: $message")
                }

                remoteSource
            }

            return mediaSource
        }

        /**
         * Builds an item from a stored Message. The reply fields are fixed to empty values (null,
         * type 0, not incoming), date and isEdited keep their defaults, and selfId appears only in
         * the log line.
         */
        fun fromMessage(
            message: Message,
            cookieString: String,
            selfId: String,
            formattedDate: String,
            mediaUtils: MediaSourceFactory
        ): ChatVideoItem {
            val messageEntity = message.messageEntity
            val chatVideoItem = ChatVideoItem(
                msgId = messageEntity.msgId,
                messageText = messageEntity.messageText,
                isIncoming = messageEntity.isIncoming,
                statusDelivery = messageEntity.statusDelivery,
                statusPreparing = messageEntity.statusPreparing,
                itemType = ItemType.VIDEO,

                mediaSource = createMediaSource(message, cookieString, mediaUtils),
                preview = messageEntity.msgInfo,
                isGroup = messageEntity.isGroup,
                profileId = messageEntity.msgFrom,
                messageDate = formattedDate,
                progressPreparing = messageEntity.progressPreparing,
                replyMessageId = null,
                replyMessageType = 0,
                replyAuthor = null,
                replyImage = null,
                replyMessage = null,
                replyIncoming = false,

                dateInMillis = messageEntity.date
            )

            // The log line prints the full message and the built item, media source included.
            Logger.info("-> selfId: $selfId\nmessage: $message\nresult: $chatVideoItem")

            return chatVideoItem

        }

        /**
         * Builds an item from a MessageView. Unlike fromMessage, it fills in the list date, the
         * edit flag and the reply data. The reply image is resolved with the cookie string,
         * replyIncoming is decided against selfId, and dateInMillis comes from the view's
         * dateOrCurrent.
         */
        fun fromMessageView(
            message: MessageView,
            cookieString: String,
            selfId: String,
            formattedDate: String,
            mediaUtils: MediaSourceFactory,
            date: String
        ): ChatVideoItem {
            val chatVideoItem = ChatVideoItem(
                msgId = message.id,
                messageText = message.messageText,
                isIncoming = message.isIncoming,
                statusDelivery = message.statusDelivery,
                statusPreparing = message.statusPreparing,
                itemType = ItemType.VIDEO,

                mediaSource = createMediaSourceFromView(message, cookieString, mediaUtils),
                preview = message.msgInfo,
                isGroup = message.isGroup,
                profileId = message.msgFrom,
                date = date,
                messageDate = formattedDate,
                progressPreparing = message.progressPreparing,
                isEdited = message.isEdited,
                replyMessageId = message.replyMessageId,
                replyMessageType = message.replyMessageType,
                replyAuthor = message.replyAuthorId,
                replyMessage = message.replyText,
                replyImage = message.getReplyImage(cookieString),
                replyIncoming = message.getReplyIncoming(selfId),

                dateInMillis = message.dateOrCurrent
            )

            Logger.info("-> selfId: $selfId\nmessage: $message\nresult: $chatVideoItem")

            return chatVideoItem

        }
    }

    /**
     * Reports which displayed properties differ from itemNew. An item of a different class yields
     * just {"javaClass"}. Only ten fields are compared; mediaSource, preview, profileId, the reply
     * data and dateInMillis are not, so a change limited to those returns an empty set. Example:
     * progressPreparing going from 40 to 60, with everything else equal, gives
     * {"progressPreparing"}.
     */
    override fun getChangedFields(itemNew: DisplayableMessageChatItem): Set<String> {
        Logger.info("-> old item: $this \nnew item: $itemNew")
        return HashSet<String>().let { result ->
            if(ChatVideoItem::class.java != itemNew.javaClass) {
                result.add("javaClass")
                return@let result
            } else {
                // The exact class check above guarantees that this cast succeeds.
                val itemNew = itemNew as ChatVideoItem

                if(itemType != itemNew.itemType) result.add("itemType")
                if(messageText != itemNew.messageText) result.add("messageText")
                if(date != itemNew.date) result.add("date")
                if(messageDate != itemNew.messageDate) result.add("messageDate")
                if(isEdited != itemNew.isEdited) result.add("isEdited")
                if(isIncoming != itemNew.isIncoming) result.add("isIncoming")
                if(statusDelivery != itemNew.statusDelivery) result.add("statusDelivery")
                if(statusPreparing != itemNew.statusPreparing) result.add("statusPreparing")
                if(isGroup != itemNew.isGroup) result.add("isGroup")
                if(progressPreparing != itemNew.progressPreparing) result.add("progressPreparing")

                Logger.info("-> changedFields: ${result.joinToString()}")

                // An unchanged item returns emptySet() rather than the empty HashSet; the contents
                // are the same either way, and the order of a non-empty result is not defined.
                if(result.isEmpty()) {
                    emptySet()
                } else {
                    result
                }
            }
        }
    }

    /**
     * Exposes msgId as the item's id, so two items built from the same message share an id
     * whatever else differs.
     */
    override val id: String
        get() = msgId
}
