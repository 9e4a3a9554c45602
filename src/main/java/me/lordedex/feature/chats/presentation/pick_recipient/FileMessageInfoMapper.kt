/*
 * Maps a file path string to message info text by wrapping it in a File for
 * Message.buildMsgInfoStringForFile.
 */
package me.lordedex.feature.chats.presentation.pick_recipient

import java.io.File

import me.lordedex.core.utils.data.models.db.message.Message

internal object FileMessageInfoMapper : (String) -> String {
  override fun invoke(data: String): String = Message.buildMsgInfoStringForFile(File(data))
}
