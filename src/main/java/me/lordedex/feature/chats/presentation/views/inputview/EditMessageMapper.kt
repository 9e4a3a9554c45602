package me.lordedex.feature.chats.presentation.views.inputview

import android.content.res.ColorStateList
import me.lordedex.core.utils.data.models.db.message.Message

/**
 * A message being edited: the message and its text as the field shows it.
 */
data class EditMessage(val message: Message, val text: CharSequence)

object EditMessageMapper {

    /** The mention colours are the field's; the text is the message's own. */
    fun from(message: Message, mentionColors: ColorStateList?): EditMessage =
        EditMessage(message, message.messageEntity.messageText.orEmpty())
}
