/*
 * Turns a stored message view into a sticker chat item and compares two such items field by field,
 * so a list can tell what changed. fromMessageView copies the message's fields, builds the image
 * source from the local path, file id and cookie string, takes the pack prefix from msgInfo, and
 * logs the result. getChangedFields checks a fixed subset of fields; reply fields, messageText,
 * msgInfo and dateInMillis are not among them. failedToRender is true when no image source was
 * built.
 */
package me.lordedex.core.utils.data.models.adapter.chat

import logging.Logger
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core.utils.data.models.db.message.MessageView
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.ui.LordedexImage

data class ChatStickerItem(
  val glideUrl: Any? = null,
  override val isEdited: Boolean = false,
  override val statusPreparing: StatusPreparing = StatusPreparing.WAITING,
  override val isIncoming: Boolean = true,
  override val statusDelivery: StatusDelivery = StatusDelivery.NOT_DELIVERED,
  override val itemType: ItemType = ItemType.STICKER,
  override val date: String = "",
  override val messageDate: String = "",
  override val isGroup: Boolean = false,
  override val msgId: String,
  val stickerPackOldId: String = "",
  val msgInfo: String = "",
  override val profileId: String? = null,
  override val messageText: String?,
  override val replyMessageId: String?,
  override val replyMessageType: Int,
  override val replyAuthor: String?,
  override val replyImage: Any?,
  override val replyMessage: String?,
  override val replyIncoming: Boolean,
  override val dateInMillis: Long
) : DisplayableMessageChatItem {

  companion object {

    // Splits "<packId>_<rest>" and pairs the prefix with the whole value
    private fun parseMsgInfo(msgInfo: String?): Pair<String, String>? {
      // A null msgInfo skips this block and falls through to return null.
      msgInfo?.let {
        val separated = msgInfo.split("_")
        // For example "12_abc" yields ("12", "12_abc"), while "12" or "1_2_3" yields null, so
        // stickerPackOldId ends up empty.
        if (separated.size != 2) return null
        return Pair(separated[0], msgInfo)
      }
      return null
    }

    fun fromMessageView(
      message: MessageView,
      cookieString: String, selfId: String, formattedDate: String,
      date: String
    ): ChatStickerItem {
      val chatStickerItem = ChatStickerItem(
        msgId = message.id,
        messageText = message.messageText,
        isEdited = false,
        glideUrl = LordedexImage(
          localPath = message.fileLocalPath,
          fileId = message.fileId,
          cookieString = cookieString
        ).buildGlideSource(),
        itemType = ItemType.STICKER,
        isIncoming = message.isIncoming,
        statusDelivery = message.statusDelivery,
        statusPreparing = message.statusPreparing,
        isGroup = message.isGroup,
        msgInfo = message.msgInfo ?: "",
        stickerPackOldId = parseMsgInfo(message.msgInfo)?.first ?: "",
        profileId = message.msgFrom,
        replyMessageId = message.replyMessageId,
        replyMessageType = message.replyMessageType,
        replyAuthor = message.replyAuthorId,
        replyMessage = message.replyText,
        replyImage = message.getReplyImage(cookieString),
        replyIncoming = message.getReplyIncoming(selfId),
        dateInMillis = message.dateOrCurrent,
        messageDate = formattedDate,
        date = date
      )
      // The cookie value is written as *** in this log line, though selfId, the message and the
      // built item are logged in full.
      Logger.log("-> cookieString: ***, selfID: $selfId\nmessage: $message\nresult: $chatStickerItem")
      return chatStickerItem
    }
  }

  override fun failedToRender(): Boolean {
    // A null glideUrl means no image source was built, so the item reports that it cannot be
    // rendered.
    return glideUrl == null
  }

  override fun getChangedFields(itemNew: DisplayableMessageChatItem): Set<String> {
    Logger.log("-> old item: $this \nnew item: $itemNew")

    val changedFields = HashSet<String>()

    // When the concrete classes differ, only "javaClass" is returned, and the per-field checks
    // below are skipped.
    if (this::class.java != itemNew::class.java) {
      changedFields.add("javaClass")
      return changedFields
    }

    // Relies on the class check above; without it this cast would throw ClassCastException for
    // other item types.
    itemNew as ChatStickerItem  // We know it's same class - need that smart cast

    if (itemType != itemNew.itemType) changedFields.add("itemType")
    if (glideUrl != itemNew.glideUrl) changedFields.add("glideUrl")
    if (date != itemNew.date) changedFields.add("date")
    if (messageDate != itemNew.messageDate) changedFields.add("messageDate")
    if (isEdited != itemNew.isEdited) changedFields.add("isEdited")
    if (isIncoming != itemNew.isIncoming) changedFields.add("isIncoming")
    if (statusDelivery != itemNew.statusDelivery) changedFields.add("statusDelivery")
    if (statusPreparing != itemNew.statusPreparing) changedFields.add("statusPreparing")
    if (isGroup != itemNew.isGroup) changedFields.add("isGroup")
    if (stickerPackOldId != itemNew.stickerPackOldId) changedFields.add("stickerPackOldId")

    Logger.log("-> changedFields: ${changedFields.joinToString()}")

    // Returns a fresh immutable empty set when nothing differs, and the HashSet itself otherwise.
    return if (changedFields.isEmpty()) setOf() else changedFields
  }

  /**
   * The interface's id is the message id, so items built from the same message share an id.
   */
  override val id: String
    get() = msgId
}
