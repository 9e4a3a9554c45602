/*
 * Lists, as parcelable sealed variants, the modes the recipient picker can run in: Share with
 * nullable action, type and bundle, Forward by message id, or ForwardFromChannel carrying a whole
 * Message.
 */
package me.lordedex.feature.chats.presentation.pick_recipient

import android.os.Bundle
import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

import me.lordedex.core.utils.data.models.db.message.Message

@Keep
sealed class PickRecipientMode : Parcelable {
  @Keep
  @Parcelize
  class Share(val action: String?, val type: String?, val shareBundle: Bundle?) :
      PickRecipientMode()

  @Keep
  @Parcelize
  class Forward(val messageId: String) : PickRecipientMode()

  @Keep
  @Parcelize
  class ForwardFromChannel(val message: Message) : PickRecipientMode()
}
