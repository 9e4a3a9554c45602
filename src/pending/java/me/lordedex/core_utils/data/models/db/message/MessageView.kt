/*
 * Models one row of viewRequest, which joins a message with its own file, the message it replies
 * to, and that message's file. Message and status kinds are kept as enum ordinals and read back
 * through the fromOrdinal helpers. getReplyImage gathers three reply-preview candidates (local
 * path, base64, file id), each chosen by the source message's type, and passes them with the
 * cookie string to LordedexImage, whose built source is returned. getReplyText picks the reply
 * preview text by the same type.
 */
package me.lordedex.core_utils.data.models.db.message

import app.core.logging.BundleFormatter
import me.lordedex.core_utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core_utils.data.models.ui.LordedexImage
import me.lordedex.core_utils.data.models.ui.universal_messages.UniversalMessageParser
import q.a.a

/**
 * Parameters without defaults, the file and source fields, must be given on every construction.
 * The source columns come back null whenever the message is not a reply, because viewRequest
 * reaches them through LEFT JOINs.
 */
class MessageView(
    var id: String = "",
    var date: Long? = 0L,
    var messageText: String? = "",
    var msgInfo: String? = "",
    var type: Int = MessageType.TXT.ordinal,
    var chatWith: String = "",
    var msgFrom: String = "",
    var msgTo: String = "",
    var isIncoming: Boolean = false,
    var isEdited: Boolean = false,
    var statusDelivery: Int = StatusDelivery.NOT_DELIVERED.ordinal,
    var statusPreparing: Int = StatusPreparing.WAITING.ordinal,
    var isGroup: Boolean = false,
    var msgIdToReply: String? = null,
    var progressPreparing: Int = 0,

    /* --- fields from files */
    var fileId: String?,
    val fileType: String?,
    var fileName: String?,
    var fileSize: Long?,
    var fileLocalPath: String?,
    var fileRemotePath: String?,
    var previewBase64: String?,
    var isDownloaded: Boolean? = false,


    //! Only for Reply Message
    val sourceID: String?,
    val sourceType: Int,
    val sourceMsgFrom: String?,
    val sourceMessageText: String?,
    val sourceMsgInfo: String?,

    /* --- fields from files */
    val sourceFileLocalPath: String?,
    val sourceFileBase64: String?,
    val sourceFileID: String? // fileID of the source message's file
) {

    /**
     * Falls back in order: the stored date, then the id with "msgid" removed and parsed as a Long
     * ("msgid12345" gives 12345), then the current time. The default date is 0L rather than null,
     * so the fallbacks apply only when null was passed explicitly.
     */
    val dateOrCurrent: Long
        get() = date ?: id.replace("msgid", "").toLongOrNull() ?: System.currentTimeMillis()

    val replyAuthorId: String? get() = sourceMsgFrom

    /**
     * Only TXT, IMAGE, GIF and LOCATION sources offer a local path. Every other type, STICKER
     * included, yields null, so LordedexImage gets no path for them.
     */
    private fun getReplyImageLocalPathBySourceMessageType(): String? {
        val type = MessageType.fromOrdinal(sourceType)
        val path = when (type) {
            // !!! DON'T CHANGE THIS BLOCK !!!
            MessageType.TXT,
            MessageType.IMAGE,
            MessageType.GIF,
            MessageType.LOCATION -> sourceFileLocalPath

            else -> null
        }

        return path
    }

    /**
     * FILE sources give no base64. Every other type, UNKNOWN_TYPE included, uses the joined
     * preview and, when that is null, falls back to the source's msg_info column.
     */
    private fun getReplyImageBase64BySourceMessageType(): String? {
        val type = MessageType.fromOrdinal(sourceType)
        val base64 = when (type) {
            // !!! DON'T CHANGE THIS BLOCK !!!
            MessageType.FILE -> null

            else -> sourceFileBase64
                ?: sourceMsgInfo
        }

        a.i("-> building base64 for type: $type\nresult: $base64\nmessage view: $this")

        return base64
    }

    /**
     * Uses the joined files_source id for the same four types as the local path and builds a
     * separate chain for stickers. Every other type gets null.
     */
    private fun getReplyImageFileIDBySourceMessageType(): String? {
        val type = MessageType.fromOrdinal(sourceType)
        val id = when (type) {
            // !!! DON'T CHANGE THIS BLOCK !!!
            MessageType.TXT,
            MessageType.IMAGE,
            MessageType.GIF,
            MessageType.LOCATION -> sourceFileID // file_id from files_source table

            // sticker message can has file_id in message_text field
            MessageType.STICKER -> {
                // For stickers the order is: source text, then the source message's fileId, then the
                // source preview. Blank values are skipped at each step.
                val fileIDFromMessageText = sourceMessageText.takeIf { it.isNullOrBlank().not() } ?: sourceFileID
                // For example, a sticker with blank text and a null sourceFileID ends up with
                // sourceFileBase64, which is not itself checked for blank.
                val finalFileID = fileIDFromMessageText.takeIf { it.isNullOrBlank().not() }
                    ?: sourceFileBase64
                finalFileID
            }

            else -> null
        }

        a.i("-> building fileID for type: $type\nresult: $id\nmessage view: $this")
        return id
    }

    /**
     * All three candidates go to LordedexImage, which picks the actual source. Changing one
     * resolver changes that choice.
     */
    fun getReplyImage(cookieString: String): Any? {

        val localPath = getReplyImageLocalPathBySourceMessageType()
        val base64 = getReplyImageBase64BySourceMessageType()
        val fileID = getReplyImageFileIDBySourceMessageType()

        // The arguments are positional: base64, local path, file id, cookie. Swapping two of the
        // nullable strings still compiles but hands over the wrong candidate.
        val replyImage = LordedexImage(base64, localPath, fileID, cookieString)
        val chosenDataSource = replyImage.buildGlideSource()

        a.i("-> get reply image for:\n$this\nimage: $replyImage\nchosen source: $chosenDataSource")

        return chosenDataSource
    }

    /**
     * True whenever the reply's author differs from selfID, so it is also true when sourceMsgFrom
     * is null.
     */
    fun getReplyIncoming(selfID: String) = replyAuthorId != selfID

    /**
     * Returns the raw ordinal without running it through fromOrdinal.
     */
    fun getReplyMessageType(): Int {
        return sourceType
    }

    fun getReplyText(): String? {
        val type = MessageType.fromOrdinal(sourceType)
        // Stickers and voice notes have no reply text. Contacts show a preview built from
        // msg_info, universal messages are flattened by the parser, and every other type shows the
        // raw source text.
        val text = when (type) {
            // !!! DON'T CHANGE THIS BLOCK !!!
            MessageType.STICKER,
            MessageType.VOICE -> null

            MessageType.CONTACT1 -> ContactModel.fromMsgInfoAsPreviewText(sourceMsgInfo)
            MessageType.UNIVERSAL -> UniversalMessageParser.toPlainString(sourceMessageText)
            else -> {
                sourceMessageText
            }
        }

        a.i("-> building text for type: $type\nresult: $text\nmessage view: $this")

        return text
    }

    fun getReplyMessageID() = sourceID

    companion object {
        /**
         * The LEFT JOINs keep messages that have no reply or no file. messages_source is matched
         * on msgIdToReply, files_source on that source's msgId, and files on this message's msgId.
         * A message or source with several files rows produces one result row per combination.
         */
        const val viewRequest = """SELECT
                messages.*,

                messages_source.msgId as source_id,
                messages_source.type as source_type,
                messages_source.msg_from as source_msg_from,
                messages_source.message_text as source_message_text,
                messages_source.msg_info as source_msg_info,

                files_source.fileLocalPath as source_file_local_path,
                files_source.previewBase64 as source_file_base_64,
                files_source.fileId as source_file_id,

                files.fileId as file_id,
                files.fileType as file_type,
                files.fileName as file_name,
                files.fileSize as file_size,
                files.fileLocalPath as file_local_path,
                files.fileRemotePath as file_remote_path,
                files.isDownloaded as file_is_downloaded

            FROM messages
                LEFT JOIN messages as messages_source ON messages.msgIdToReply = messages_source.msgId
                LEFT JOIN files as files_source ON files_source.msgId = messages_source.msgId
                LEFT JOIN files ON files.msgId = messages.msgId"""
    }

    /**
     * Long text fields go through BundleFormatter.formatForLog and ordinals are shown as enum
     * names. fileType is parsed as an Int, and null or non-numeric text is shown as
     * FileType.fromOrdinal(0).
     */
    override fun toString(): String = "MessageView(" +
            "id='$id', " +
            "date=$date, " +
            "messageText=${messageText?.let { BundleFormatter.formatForLog(it) }}, " +
            "msgInfo=${msgInfo?.let { BundleFormatter.formatForLog(it) }}, " +
            "type=${MessageType.fromOrdinal(type)}, " +
            "chatWith='$chatWith', " +
            "msgFrom='$msgFrom', " +
            "msgTo='$msgTo', " +
            "isIncoming=${isIncoming}, " +
            "statusDelivery=${StatusDelivery.fromOrdinal(statusDelivery)}, " +
            "statusPreparing=${StatusPreparing.fromOrdinal(statusPreparing)}, " +
            "isGroup=${isGroup}, " +
            "msgIdToReply=$msgIdToReply, " +
            "progressPreparing=${progressPreparing}, " +
            "fileId=$fileId, " +
            "fileType=${FileType.fromOrdinal(fileType?.toIntOrNull() ?: 0)}, " +
            "fileName=$fileName, " +
            "fileSize=$fileSize, " +
            "fileLocalPath=${fileLocalPath}, " +
            "fileRemotePath=$fileRemotePath, " +
            "previewBase64=${previewBase64?.let { BundleFormatter.formatForLog(it) }}, " +
            "isDownloaded=$isDownloaded, " +
            "sourceID=$sourceID, " +
            "sourceType=${MessageType.fromOrdinal(sourceType)}, " +
            "sourceMsgFrom=$sourceMsgFrom, " +
            "sourceMessageText=${sourceMessageText?.let { BundleFormatter.formatForLog(it) }}, " +
            "sourceMsgInfo=${sourceMsgInfo?.let { BundleFormatter.formatForLog(it) }}, " +
            " sourceFileLocalPath=${sourceFileLocalPath}, " +
            "sourceFileBase64=${sourceFileBase64?.let { BundleFormatter.formatForLog(it) }}" +
            ")"
}
