/*
 * Holds a service-message entry in a channel list, with the shown text in message and a
 * caller-supplied itemType that is exposed as type. Counters start at -1, and the status fields
 * start at WAITING, NONE and NOT_DELIVERED. isEdited sits outside the constructor, so data class
 * equality and copy ignore it.
 */
package me.lordedex.core.utils.data.models.adapter.channels

import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.ui.LikeState

data class ChannelServiceMessagesItem(
  val stableId: Long,
  val message: String,
  override val messageId: String? = null,
  override var itemType: Int,
  override var tags: String? = null,
  override var dateString: String, // время отправки в виде строки
  override var likesCount: Int = -1, // счетчик лайков
  override var commentsCount: Int = -1, // счетчик комментариев
  override var file: FileEntity? = null,
  override var dateTS: Long, // TS отправки сообщения в формате Long
  override var statusPreparing: StatusPreparing = StatusPreparing.WAITING,
  override var likeState: Int = LikeState.NONE.ordinal,
  override var statusDelivery: StatusDelivery = StatusDelivery.NOT_DELIVERED,
  override val sourceMessage: Message?,
) : DisplayableChannelItem() {

  override var isEdited: Boolean = false
  override val type: Int
    get() = itemType
  /**
   * Content matches only when the id, text, date string, stable id, item type and the inherited
   * senderName and senderAvatarFileId are all equal. Counters, file, tags and statuses are not
   * compared, so changing only those is not seen as a content change.
   */
  fun areContentsTheSame(messagesItemNew: ChannelServiceMessagesItem): Boolean {
    if (messageId != messagesItemNew.messageId) return false
    if (message != messagesItemNew.message) return false
    if (dateString != messagesItemNew.dateString) return false
    if (stableId != messagesItemNew.stableId) return false
    if (itemType != messagesItemNew.itemType) return false
    if (senderName != messagesItemNew.senderName) return false
    if (senderAvatarFileId != messagesItemNew.senderAvatarFileId) return false
    return true
  }
}
