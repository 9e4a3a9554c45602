/*
 * Turns a stored channel Message into a list row model that can be compared for list diffing,
 * written to a Parcel and given playback data. toMessagesListItem copies fields from the message's
 * entity and file and attaches a MediaSource. createDataForVideo then fills sourceUrl and
 * refreshes progressPreparing on that same instance. areContentsTheSame and areSameExceptScore
 * compare an old row with a new one; the second returns a payload naming the first changed field.
 * writeToParcel and CREATOR must write and read the fields in exactly the same order.
 */
package me.lordedex.core.utils.data.models.adapter.channels

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import extensions.toLogString
import logging.Logger
import com.google.android.exoplayer2.source.MediaSource
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.ui.LikeState

/**
 * A data class whose generated equals, hashCode and toString are replaced by the explicit
 * overrides below. Any new constructor property must be added to each of them and to both parcel
 * paths by hand.
 */
data class ChannelMessagesListItem(
    val msgInfo: String?,
    val description: CharSequence,
    val stableId: Long,
    val cookie: String,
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
    /**
     * Original message (if available).
     * It is in most cases the same as "Message" which has been sent to this Item.
     */
    override val sourceMessage: Message?,
    var sourceUrl: String? = null,
    var localPath: String? = null,
    val preview: String? = null,
    var progressPreparing: Int,
    override var statusDelivery: StatusDelivery = StatusDelivery.NOT_DELIVERED
) : DisplayableChannelItem(), Parcelable {

    /**
     * Declared outside the constructor, so it is left out of equals, hashCode, toString and the
     * parcel. It comes back null after a parcel round trip and must be set again, as
     * toMessagesListItem does.
     */
    var mediaSource: MediaSource? = null

    /**
     * Reports itemType, so changing the var itemType also changes type.
     */
    override val type: Int
        get() = itemType

    /**
     * Checks a narrower set of fields than equals and returns false at the first mismatch. It
     * ignores cookie, itemType, dateTS, isEdited, statusPreparing, sourceMessage, sourceUrl,
     * localPath and preview. The file is compared only by its local path and downloaded flag. It
     * also compares senderName and senderAvatarFileId, which are not constructor properties of
     * this class.
     */
    fun areContentsTheSame(itemNew: ChannelMessagesListItem):Boolean{
        if((messageId != itemNew.messageId) ||
            (msgInfo != itemNew.msgInfo) ||
            (description != itemNew.description) ||
            (tags != itemNew.tags) ||
            (dateString!=itemNew.dateString) ||
            (likesCount!=itemNew.likesCount) || (likeState!=itemNew.likeState) ||
            (commentsCount!=itemNew.commentsCount) ||
            (stableId!=itemNew.stableId) ||
            (itemNew.file?.fileLocalPath != file?.fileLocalPath) ||
            (itemNew.file?.isDownloaded != file?.isDownloaded)||
            (progressPreparing!=itemNew.progressPreparing)||
            (statusDelivery!=itemNew.statusDelivery)||
            (senderName!=itemNew.senderName)||
            (senderAvatarFileId != itemNew.senderAvatarFileId))
            {
                return false
            }
            return true
    }

    /**
     * Returns a payload for the first difference only, checking like state, then likes count, then
     * delivery status, and returns null when none of these differ. Example: if likeState and
     * likesCount both changed, only payloadLikeState is returned. PayloadSendingError gets true
     * only when the new status is ERROR.
     */
    fun areSameExceptScore(itemNew: ChannelMessagesListItem):Any?{
        Logger.log("-> args: itemNew: ${itemNew}")
        if(likeState!=itemNew.likeState)return payloadLikeState
        if(likesCount!=itemNew.likesCount)return PayloadCounts(itemNew.likesCount)
        if(statusDelivery!=itemNew.statusDelivery)return PayloadSendingError(
            itemNew.statusDelivery == StatusDelivery.ERROR
        )

        return null
    }

    /**
     * Compares every constructor property but not mediaSource, so two rows holding different
     * players can still be equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChannelMessagesListItem) return false

        if (msgInfo != other.msgInfo) return false
        if (description != other.description) return false
        if (stableId != other.stableId) return false
        if (cookie != other.cookie) return false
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
        if (sourceMessage != other.sourceMessage) return false
        if (sourceUrl != other.sourceUrl) return false
        if (localPath != other.localPath) return false
        if (preview != other.preview) return false
        if (progressPreparing != other.progressPreparing) return false
        return statusDelivery == other.statusDelivery
    }

    /**
     * Combines the same fields as equals with the usual multiply-by-31 step, so equal rows hash
     * alike. A null field adds 0 and isEdited adds 1 or 0. Example: with msgInfo null, result
     * starts at 0, and the next step gives 31 * 0 + description.hashCode().
     */
    override fun hashCode(): Int {
        var result = msgInfo?.hashCode() ?: 0
        result = 31 * result + description.hashCode()
        result = 31 * result + stableId.hashCode()
        result = 31 * result + cookie.hashCode()
        result = 31 * result + messageId.hashCode()
        result = 31 * result + itemType
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + dateString.hashCode()
        result = 31 * result + likesCount
        result = 31 * result + commentsCount
        result = 31 * result + (file?.hashCode() ?: 0)
        result = 31 * result + (dateTS.hashCode())
        result = 31 * result + statusPreparing.hashCode()
        result = 31 * result + likeState
        result = 31 * result + (if (isEdited) 1 else 0)
        result = 31 * result + (sourceMessage?.hashCode() ?: 0)
        result = 31 * result + (sourceUrl?.hashCode() ?: 0)
        result = 31 * result + (localPath?.hashCode() ?: 0)
        result = 31 * result + (preview?.hashCode() ?: 0)
        result = 31 * result + progressPreparing
        result = 31 * result + statusDelivery.hashCode()
        return result
    }

    /**
     * This lists only some fields, and msgInfo and dateString are shortened for the log.
     */
    override fun toString(): String {
        return "ChannelMessagesListItem(" +
                "msgInfo=${msgInfo?.toLogString()}, " +
                "description='$description', " +
                "stableId=$stableId, " +
                "messageId='$messageId', " +
                "itemType=$itemType, " +
                "tags=$tags, " +
                "dateString='${dateString.toLogString()}', " +
                "likesCount='$likesCount', " +
                "commentsCount='$commentsCount', " +
                "file=$file, " +
                "statusPreparing=$statusPreparing, " +
                "likeState=$likeState, " +
                "cookie=$cookie," +
                " dateTs=$dateTS)"
    }

    /**
     * The write order here is the read order in createFromParcel. Each nullable object is preceded
     * by an int marker, 0 for null and 1 for present. Enums are written by name and read back with
     * valueOf. description goes through TextUtils so a CharSequence, not only a String, can be
     * written.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(msgInfo)
        TextUtils.writeToParcel(description, out, flags)
        out.writeLong(stableId)
        out.writeString(cookie)
        out.writeString(messageId)
        out.writeInt(itemType)
        out.writeString(tags)
        out.writeString(dateString)
        out.writeInt(likesCount)
        out.writeInt(commentsCount)
        // Copied into a local val because file is a var, which the null check could not
        // smart-cast.
        val file = this.file
        if (file == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            file.writeToParcel(out, flags)
        }
        out.writeLong(dateTS)
        out.writeString(statusPreparing.name)
        out.writeInt(likeState)
        out.writeInt(if (isEdited) 1 else 0)
        // sourceMessage is a val, so the null check smart-casts it without a local copy.
        if (sourceMessage == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            sourceMessage.writeToParcel(out, flags)
        }
        out.writeString(sourceUrl)
        out.writeString(localPath)
        out.writeString(preview)
        out.writeInt(progressPreparing)
        out.writeString(statusDelivery.name)
    }

    /**
     * Returns 0, so no special contents such as file descriptors are declared.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ChannelMessagesListItem> = object :
            Parcelable.Creator<ChannelMessagesListItem> {
            // Arguments are read positionally in constructor order, matching writeToParcel. The !!
            // on cookie, messageId, dateString and both enum names throws if those strings were
            // read as null. valueOf throws on a name the enum does not have. mediaSource is not
            // restored.
            override fun createFromParcel(`in`: Parcel): ChannelMessagesListItem {
                return ChannelMessagesListItem(
                    `in`.readString(),
                    TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(`in`),
                    `in`.readLong(),
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readInt(),
                    `in`.readString(),
                    `in`.readString()!!,
                    `in`.readInt(),
                    `in`.readInt(),
                    if (`in`.readInt() == 0) null else
                        FileEntity.CREATOR.createFromParcel(`in`),
                    `in`.readLong(),
                    StatusPreparing.valueOf(`in`.readString()!!),
                    `in`.readInt(),
                    `in`.readInt()!=0,
                    if (`in`.readInt() == 0) null else
                        Message.CREATOR.createFromParcel(`in`),
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readInt(),
                    StatusDelivery.valueOf(`in`.readString()!!)
                )
            }

            // Returns an array of nulls of the requested size, as the Parcelable.Creator contract
            // expects.
            override fun newArray(size: Int): Array<ChannelMessagesListItem?> {
                return arrayOfNulls(size)
            }

        }

        /**
         * Convert our custom [Message] into [ChannelMessagesListItem]
         *
         */
        fun Message.toMessagesListItem(cookieString:String, dateString: String,
                               mediaSource: MediaSource?,
                               messageText:CharSequence):ChannelMessagesListItem{
            // Builds the row from messageEntity and fileEntity. The caller supplies the cookie,
            // the formatted date, the player source and the display text.
            val ent = messageEntity
            val msgId = ent.msgId
            val msgInfo = ent.msgInfo
            val likeCount = ent.likes.toInt()
            val viewsCount = ent.views.toInt()
            val file = fileEntity
            val isEdited = ent.isEdited
            // The stored type is an ordinal, turned into a MessageType and then into the row's
            // item type.
            val itemType = DisplayableChannelItem.fromMessageType(MessageType.fromOrdinal(ent.type))
            val stableId = DisplayableChannelItem.doStableId(ent.msgId)
            val statusPreparing = ent.statusPreparing
            val likeState = ent.likeState
            val dateTs = ent.date
            val progress = ent.progressPreparing
            val statusDelivery = ent.statusDelivery
            // Arguments are positional. viewsCount fills the commentsCount slot, tags is an empty
            // string rather than null, and sourceUrl, localPath and preview start as null. The
            // message itself becomes sourceMessage.
            return ChannelMessagesListItem(
                msgInfo,
                messageText,
                stableId,
                cookieString,
                msgId,
                itemType,
                "",
                dateString,
                likeCount,
                viewsCount,
                file, dateTs, statusPreparing, likeState, isEdited, this,
                null,
                null,
                null,
                progress, statusDelivery
            )
                .also {
                    // Set after construction because mediaSource is not a constructor property.
                    it.mediaSource = mediaSource
                }
        }


        /**
         * Sets the source url of the video or image message from its file,
         * asking [callback] to check the file when no usable path is known.
         */
        @JvmStatic
        suspend fun ChannelMessagesListItem.createDataForVideo(
            channelMessage: Message,
            callback: suspend (file: FileEntity) -> Unit
        ): ChannelMessagesListItem {
            // Chooses sourceUrl in priority order. A non-empty local path wins. Otherwise a remote
            // path beginning with "http" is used, which also accepts "https". Otherwise the
            // callback runs, but only if the message reports it is ready for checking. With no
            // file, the method only logs. The same instance is mutated and returned.
            val file = this.file
            if (file == null) {
                Logger.log("-> file is null, msgId:${channelMessage.messageEntity.msgId}")
            } else if (!file.fileLocalPath.isNullOrEmpty()) {
                this.sourceUrl = file.fileLocalPath
            } else {
                // Compared with true because fileRemotePath is nullable; a null path falls to the
                // else branch.
                if(file.fileRemotePath?.startsWith("http")==true){
                    this.sourceUrl=file.fileRemotePath
                }else{
                    Logger.log("-> here we work with bad fileRemotePath: ${file.fileRemotePath}")
                    // the remote path can't be used, let the caller check the file
                    if (channelMessage.isReadyForChecking()){
                        callback(file)
                    }
                }
            }
            // Runs on every branch, including a null file, so the row's progress always matches
            // the message entity.
            this.progressPreparing = channelMessage.messageEntity.progressPreparing
            return this
        }
    }
}
