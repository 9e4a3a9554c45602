/*
 * Holds one message's media for a group or channel list and picks its row layout from itemType.
 * The two factory methods build identical items from a Message: they copy the id and the file, and
 * they build the image with the cookie string. The status fields keep their defaults.
 * isMediaItemContentsSame logs both items and then compares them field by field, returning false
 * at the first difference.
 */
package me.lordedex.core.utils.data.models.adapter.group

import logging.Logger

import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.ui.LordedexImage

import resources.R

class MediaItem(
  val msgId: String,
  var isIncoming: Boolean = true,
  var isDelivered: Boolean = false,
  var isSeen: Boolean = false,
  var status: String? = null,
  var extra: String? = null,
  var fileEntity: FileEntity? = null,
  var messageText: String = "",
  override var itemType: Int = ItemType.MEDIA,
  var image: LordedexImage? = null
) : DisplayableGroupItem {
  companion object {
    @JvmStatic
    fun fromMessageToChannelMediaItem(
      message: Message,
      cookieString: String
    ): DisplayableGroupItem {
      // Only msgId, fileEntity, itemType and image are set here, so isIncoming stays true and
      // isDelivered and isSeen stay false.
      return MediaItem(
          msgId = message.messageEntity.msgId,
          fileEntity = message.fileEntity,
          itemType = ItemType.MEDIA,
          image = LordedexImage.fromMessage(message, cookieString)
      )
    }

    @JvmStatic
    fun fromMessageToGroupMediaItem(
      message: Message,
      cookieString: String
    ): DisplayableGroupItem {
      return MediaItem(
          msgId = message.messageEntity.msgId,
          fileEntity = message.fileEntity,
          itemType = ItemType.MEDIA,
          image = LordedexImage.fromMessage(message, cookieString)
      )
    }

    @JvmStatic
    fun isMediaItemContentsSame(
      itemOld: MediaItem,
      itemNew: MediaItem
    ): Boolean {
      // toString prints exactly the seven fields compared below, so this log shows which one
      // differs.
      Logger.log("-> old item: $itemOld \nnew item: $itemNew")
      if (!(itemOld.msgId == itemNew.msgId)) {
        return false
      }

      if (!(itemOld.itemType == itemNew.itemType)) {
        return false
      }

      if (!(itemOld.isIncoming == itemNew.isIncoming)) {
        return false
      }

      if (!(itemOld.isDelivered == itemNew.isDelivered)) {
        return false
      }

      if (!(itemOld.isSeen == itemNew.isSeen)) {
        return false
      }

      if (!(itemOld.status == itemNew.status)) {
        return false
      }

      if (!(itemOld.extra == itemNew.extra)) {
        return false
      }

      return true
    }
  }

  /**
   * The getter recomputes the layout on every read, so changing itemType switches the layout. Any
   * value other than MEDIA or USER throws.
   */
  override val layout: Int
    get() = when (itemType) {
      ItemType.MEDIA -> R.layout.item_channel_image_row
      ItemType.USER -> R.layout.item_group_user_row
      else -> throw Throwable("Implement here")
    }

  override fun toString(): String {
    return "MediaItem(msgId=$msgId, isIncoming=$isIncoming, " +
        "isDelivered=$isDelivered, isSeen=$isSeen, status=$status, extra=$extra" +
        ", itemType=$itemType)"
  }
}
