/*
 * Holds one row of the reply-aware query in viewRequest and turns its source_* columns into the
 * preview for a quoted message. The query joins each message with the message it replies to, that
 * message's file, its own file and a gif row, and the @ColumnInfo names match the aliases in that
 * SELECT. replyText and getReplyImage, through the private helpers, decode sourceType with
 * MessageType.fromOrdinal and choose columns by that type. Each of these getters logs the type,
 * the result and the whole view.
 */
package me.lordedex.core.utils.data.models.db.message

import androidx.room.ColumnInfo

import logging.Logger

import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core.utils.data.models.db.message.MessageType.*
import me.lordedex.core.utils.data.models.ui.LordedexImage
import me.lordedex.core.utils.data.models.ui.universal_messages.UniversalMessageParser

class MessageView(
    var id: String = "",
    var date: Long? = 0L,
    var messageText: String? = "",
    var msgInfo: String? = "",
    var type: Int = MessageType.TXT.ordinal,
    @ColumnInfo(name = "chat_with") var chatWith: String = "",
    @ColumnInfo(name = "msg_from") var msgFrom: String = "",
    @ColumnInfo(name = "msg_to") var msgTo: String = "",
    var isIncoming: Boolean = false,
    var isEdited: Boolean = false,
    var statusDelivery: StatusDelivery = StatusDelivery.NOT_DELIVERED,
    var statusPreparing: StatusPreparing = StatusPreparing.WAITING,
    var isGroup: Boolean = false,
    var msgIdToReply: String? = null,
    var progressPreparing: Int = 0,

    @ColumnInfo(name = "file_id")
    var fileId: String?,

    @ColumnInfo(name = "file_type")
    val fileType: String?,

    @ColumnInfo(name = "file_name")
    var fileName: String?,

    @ColumnInfo(name = "file_size")
    var fileSize: Long?,

    @ColumnInfo(name = "file_local_path")
    var fileLocalPath: String?,

    @ColumnInfo(name = "file_remote_path")
    var fileRemotePath: String?,

    var previewBase64: String?,

    @ColumnInfo(name = "file_is_downloaded")
    var isDownloaded: Boolean? = false,

    @ColumnInfo(name = "source_id")
    val sourceID: String?,

    @ColumnInfo(name = "source_type")
    val sourceType: Int,

    @ColumnInfo(name = "source_msg_from")
    val sourceMsgFrom: String?,

    @ColumnInfo(name = "source_message_text")
    val sourceMessageText: String?,

    @ColumnInfo(name = "source_msg_info")
    val sourceMsgInfo: String?,

    @ColumnInfo(name = "source_file_local_path")
    val sourceFileLocalPath: String?,

    @ColumnInfo(name = "source_file_base_64")
    val sourceFileBase64: String?,

    @ColumnInfo(name = "source_file_id")
    val sourceFileID: String?,

    @ColumnInfo(name = "gif_id") var gifId: String?,
    @ColumnInfo(name = "gif_url")
    val gifUrl: String?,
    @ColumnInfo(name = "gif_preview") var gifPreview: String?,
    @ColumnInfo(name = "gif_width") var gifWidth: Int?,
    @ColumnInfo(name = "gif_height") var gifHeight: Int?,
) {

    // A FILE source gives null. Any other type uses the quoted file's previewBase64 and falls back
    // to the quoted message's msg_info. For example, an IMAGE quote with no file preview but with
    // msg_info set returns that msg_info.
    private fun getReplyImageBase64BySourceMessageType(): String? {
        val source = MessageType.fromOrdinal(sourceType)
        return when (source) {
            FILE -> null
            else -> sourceFileBase64 ?: sourceMsgInfo
        }.also {
            Logger.log(
                "-> building base64 for type: " + "$source\n" +
                        "result: $it\n" +
                        "message view: $this"
            )
        }
    }

    // For a sticker, the source text is used first, then the source message's fileId, then the
    // source preview base64. A blank value is skipped like a null.
    private fun getReplyImageFileIDBySourceMessageType(): String? {
        val source = MessageType.fromOrdinal(sourceType)
        return when (source) {
            STICKER -> {
                val id = if (sourceMessageText.isNullOrBlank()) {
                    sourceFileID
                } else {
                    sourceMessageText
                }
                if (id.isNullOrBlank()) {
                    sourceFileBase64
                } else {
                    id
                }
            }

            // Only these four types use the quoted file's id. VIDEO, VOICE, FILE and every other
            // type give null.
            GIF,
            TXT,
            IMAGE,
            LOCATION -> sourceFileID

            else -> null
        }.also {
            Logger.log(
                "-> building fileID for type: " + "$source\n" +
                        "result: $it\n" +
                        "message view: $this"
            )
        }
    }

    // Uses the same four types as the file-id helper and reads the local path of the quoted
    // message's file row. Every other type gives null.
    private fun getReplyImageLocalPathBySourceMessageType(): String? {
        return when (MessageType.fromOrdinal(sourceType)) {
            GIF,
            TXT,
            IMAGE,
            LOCATION -> sourceFileLocalPath

            else -> null
        }
    }

    // Falls back first to the number left after removing "msgid" from id, so "msgid1700" gives
    // 1700, and then to the current time when that text is not a number. date defaults to 0L, so
    // only a null column triggers the fallback.
    val dateOrCurrent: Long
        get() = date
            ?: id.replace("msgid", "").toLongOrNull()
            ?: System.currentTimeMillis()

    val replyAuthorId get() = sourceMsgFrom

    // gifPreview and gifUrl come from the gifs row joined on the replied-to id, so for a reply
    // they describe the quoted message. LordedexImage picks the Glide source from these inputs.
    fun getReplyImage(cookieString: String): Any? {
        // The three inputs are computed separately, each by the source type, and any of them can
        // be null when passed to LordedexImage.
        val localPath = getReplyImageLocalPathBySourceMessageType()
        val base64Image = getReplyImageBase64BySourceMessageType()
        val fileID = getReplyImageFileIDBySourceMessageType()
        val gifPreview = gifPreview
        val gifUrl = gifUrl

        val image = LordedexImage(
            base64 = base64Image,
            localPath = localPath,
            fileId = fileID,
            cookieString = cookieString,
            gifPreview = gifPreview,
            gifUrl = gifUrl,
        )
        return image.buildGlideSource().also {
            Logger.log("-> get reply image for:\n$this\n" +
                    "image: $image\n" +
                    "chosen source: $it")
        }
    }

    // True when the quoted message's author differs from selfID. A null sourceMsgFrom, as for a
    // message that quotes nothing, also returns true.
    fun getReplyIncoming(selfID: String) = sourceMsgFrom != selfID

    val replyMessageId get() = sourceID

    val replyMessageType get() = sourceType
    // Voice and sticker quotes have no text. A universal message is flattened by its parser, a
    // contact is rendered from msg_info, and a GIF shows the fixed label "GIF". Every other type,
    // including UNKNOWN_TYPE from a bad ordinal, returns the raw source text.
    val replyText: String? get() {
        val source = MessageType.fromOrdinal(sourceType)
        return when (source) {
            VOICE, STICKER -> null
            UNIVERSAL -> UniversalMessageParser.toPlainString(sourceMessageText)
            CONTACT1 -> ContactModel.fromMsgInfoAsPreviewText(sourceMsgInfo)
            GIF -> "GIF"

            else -> sourceMessageText
        }.also {
            Logger.log(
                "-> building text for type: " + "$source\n" +
                        "result: $it\n" +
                        "message view: $this"
            )
        }
    }

    companion object {
        /**
         * messages_source is a self-join on msgIdToReply, files_source is the quoted message's
         * file, and files is this message's own file. The gifs join uses msgIdToReply when it is
         * neither NULL nor empty and msgId otherwise, so a message that quotes nothing gets its
         * own gif columns. Because every join is a LEFT JOIN, a message with no match keeps its
         * row with nulls, and a message with several matching files or gifs appears once per
         * combination.
         */
        const val viewRequest = "SELECT\n" +
                "                messages.*,\n" +
                "\n" +
                "                messages_source.msgId as source_id,\n" +
                "                messages_source.type as source_type,\n" +
                "                messages_source.msg_from as source_msg_from,\n" +
                "                messages_source.message_text as source_message_text,\n" +
                "                messages_source.msg_info as source_msg_info,\n" +
                "\n" +
                "                files_source.fileLocalPath as source_file_local_path,\n" +
                "                files_source.previewBase64 as source_file_base_64,\n" +
                "                files_source.fileId as source_file_id,\n" +
                "\n" +
                "                files.fileId as file_id,\n" +
                "                files.fileType as file_type,\n" +
                "                files.fileName as file_name,\n" +
                "                files.fileSize as file_size,\n" +
                "                files.fileLocalPath as file_local_path,\n" +
                "                files.fileRemotePath as file_remote_path,\n" +
                "                files.isDownloaded as file_is_downloaded,\n" +
                "                \n" +
                "                gifs.id as gif_id,\n" +
                "                gifs.url as gif_url,\n" +
                "                gifs.preview as gif_preview,\n" +
                "                gifs.width as gif_width,\n" +
                "                gifs.height as gif_height\n" +
                "\n" +
                "            FROM messages\n" +
                "                LEFT JOIN messages as messages_source ON messages.msgIdToReply = messages_source.msgId\n" +
                "                LEFT JOIN files as files_source ON files_source.msgId = messages_source.msgId\n" +
                "                LEFT JOIN files ON files.msgId = messages.msgId\n" +
                "                LEFT JOIN gifs ON gifs.msgId =" +
                "CASE WHEN messages.msgIdToReply IS NULL OR messages.msgIdToReply == '' THEN messages.msgId ELSE messages.msgIdToReply END\n                "
    }
}
