/*
 * Holds one media message row for a group or channel list, built from a Message by one of two
 * factory methods. The channel factory takes the preview from the file entity, while the group
 * factory takes it from the message's msgInfo and also copies the link preview URL. Neither
 * factory sets delivery, seen, status, size or extra, so those keep their constructor defaults.
 * isMediaItemContentsSame compares the items field by field, and copy builds a new instance, so
 * changing the copy's var fields leaves the original untouched.
 */
package me.lordedex.core_utils.data.models.adapter.group

import me.lordedex.core_utils.R
import me.lordedex.core_utils.data.models.db.message.Message

import q.a.a

/**
 * itemType defaults to MEDIA but can be set to USER, and getLayout then returns the user card
 * layout.
 */
class MediaItem(
    val msgId: String,
    var previewInBase64: String? = null,
    var linkPreviewUrl: String = "",
    var isIncoming: Boolean = true,
    var isDelivered: Boolean = false,
    var isSeen: Boolean = false,
    var status: String? = null,
    var filePath: String = "",
    var fileSize: Long = 0,
    var extra: String? = null,
    override var itemType: Int = ItemType.MEDIA
    ) : DisplayableGroupItem {


    companion object {

        @JvmStatic
        fun fromMessageToChannelMediaItem(message: Message): DisplayableGroupItem {
            // A null file entity gives a null preview and an empty filePath; fileSize stays 0 in
            // every case.
            return MediaItem(
                msgId = message.messageEntity.msgId,
                previewInBase64 = message.fileEntity?.previewBase64,
                filePath = message.fileEntity?.fileLocalPath ?: ""
            )
        }

        @JvmStatic
        fun fromMessageToGroupMediaItem(message: Message): DisplayableGroupItem {
            // The preview comes from msgInfo rather than the file entity, so a null file entity
            // only empties filePath.
            return MediaItem(
                msgId = message.messageEntity.msgId,
                previewInBase64 = message.messageEntity.msgInfo,
                linkPreviewUrl = message.messageEntity.linkPreviewUrl,
                filePath = message.fileEntity?.fileLocalPath ?: ""
            )
        }

        @JvmStatic
        fun isMediaItemContentsSame(itemOld: MediaItem, itemNew: MediaItem): Boolean {
            a.a("-> old item: $itemOld \nnew item: $itemNew")
            // fileSize is not among the compared fields, so two items that differ only in size
            // count as the same contents; nullable fields compare with ==, so two nulls are equal.
            return (itemOld.msgId == itemNew.msgId)
                    && (itemOld.itemType == itemNew.itemType)
                    && (itemOld.previewInBase64 == itemNew.previewInBase64)
                    && (itemOld.linkPreviewUrl == itemNew.linkPreviewUrl)
                    && (itemOld.isIncoming == itemNew.isIncoming)
                    && (itemOld.isDelivered == itemNew.isDelivered)
                    && (itemOld.isSeen == itemNew.isSeen)
                    && (itemOld.status == itemNew.status)
                    && (itemOld.extra == itemNew.extra)
                    && (itemOld.filePath == itemNew.filePath)
        }
    }

    override fun getLayout(): Int {
        // Any itemType outside the two ItemType constants throws a Throwable, so only those values
        // may be assigned.
        return when (itemType) {
            ItemType.MEDIA -> {
                R.layout.item_media_acc_msgs
            }
            ItemType.USER -> {
                R.layout.item_card_user_group
            }
            else -> throw Throwable("Implement here")
        }
    }

    /**
     * Arguments are positional in constructor order, so a new or reordered constructor field must
     * be matched here.
     */
    override fun copy(): DisplayableGroupItem = MediaItem(
        msgId, previewInBase64, linkPreviewUrl, isIncoming, isDelivered, isSeen,
        status, filePath, fileSize, extra, itemType
    )

    /**
     * Supplies the text interpolated into the string passed to a.a in isMediaItemContentsSame.
     */
    override fun toString(): String {
        return "MediaItem(msgId=$msgId,previewInBase64=$previewInBase64, linkPreviewUrl='$linkPreviewUrl', " +
                "isIncoming=$isIncoming, isDelivered=$isDelivered, isSeen=$isSeen, status=$status, " +
                "filePath='$filePath',fileSize=$fileSize, extra=$extra, itemType=$itemType)"
    }


}
