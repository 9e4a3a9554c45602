/*
 * Turns a stored Message into the JSON string sent over the wire. createJson reads the message's
 * stored type ordinal and hands it to one builder per kind. Each builder copies the id, sender,
 * recipient, date and reply id from messageEntity, adds its kind-specific fields to a
 * MessageForWrapper, sets `type` from the recipient and serializes the result with Moshi. Missing
 * inputs (msgInfo, the uploaded file id, the local file, its hash) become empty strings or zero
 * and are reported through an error log rather than failing. Only the image, video, file and voice
 * builders read the local file; those four plus location read the file id.
 */
package me.lordedex.core.utils.data.models.wrapper

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

import java.io.File
import java.util.Locale

import android.graphics.BitmapFactory
import com.zalrebex.pinngleme.core.utils.FileHash

import logging.Logger

import me.lordedex.core.utils.data.models.GifEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageType

import org.json.JSONArray
import org.json.JSONObject


/**
 * Wire model whose property names become the JSON keys; any field a builder does not set is
 * serialized with its default, so a text message still carries fileSize 0, hash "" and so on.
 * `type` is a var because every builder overwrites it after construction, once the instance exists
 * to call typeFromTo on.
 */
@JsonClass(generateAdapter = true)
data class MessageForWrapper(
        val msgId: String,
        val from: String,
        val to: String,
        val msgType: String,
        val time: Long,

        var type: String = Type.CHAT.toString(),
        val contactExtId: Int = 0,
        val contactName: String = "",
        val fileRemotePath: String = "",
        val fileSize: Long = 0,
        val hash: String = "",
        val hashtag: Boolean = false,
        val hrefFromXmlMSG: String = "",
        val mp3File: Boolean = false,
        val msg: String = "",
        val msgInfo: String = "",
        val musicFile: Boolean = false,
        val personal: Boolean = true,
        val pid: String = "",
        val rel: String = "",
        val repId: String? = "",
        val selected: Boolean = false,
        val sid: Int = 0,
        val fileId: String = "") {

    /**
     * Chat kind written into `type`; the serialized form is the lower-case name, "chat" or
     * "groupchat".
     */
    enum class Type {
        CHAT, GROUPCHAT;

        /**
         * Lower-cases with a fixed locale so the result does not depend on the device language.
         */
        override fun toString(): String = super.toString().lowercase(Locale.US)

        companion object {
            // Compares against the enum names ignoring case, so the lower-case form toString gives
            // matches too. Any other string falls back to CHAT.
            fun fromString(json: String): Type {
                return values().firstOrNull { it.name.equals(json, ignoreCase = true) } ?: CHAT
            }
        }
    }

    /**
     * Values written into msgType; the builders below produce TXT, UNIVERSAL, IMAGE, VIDEO, FILE,
     * LOCATION, VOICE, STICKER, CONTACT1 and GIF.
     */
    enum class MsgType {
        TXT,
        IMAGE,
        VIDEO,
        FILE,
        LOCATION,
        VOICE,
        KICK_ROOM,
        DELETE_MSG,
        JOIN_ROOM,
        STICKER,
        UNIVERSAL,
        CONTACT1,
        GIF;

        /**
         * The names are already upper case, so this returns the plain enum name and does not
         * depend on the device locale.
         */
        override fun toString(): String = super.toString().uppercase(Locale.US)

        companion object {
            fun fromString(string: String): MsgType {
                // Unlike Type.fromString this match is case-sensitive: "IMAGE" gives IMAGE, while
                // "image" or any unknown string falls back to TXT.
                return values().firstOrNull { it.name == string } ?: TXT
            }
        }
    }

    /**
     * Picks the chat kind by substring: a recipient such as "room-gid-7" or one containing "pid"
     * gives "groupchat", anything else gives "chat". The check is a plain contains, so the
     * substring may appear anywhere in the address.
     */
    private fun typeFromTo(to: String): String {
        Logger.d("-> args: to: $to")
        return when {
            to.contains("pid") -> Type.GROUPCHAT.toString()
            to.contains("gid") -> Type.GROUPCHAT.toString()
            else -> Type.CHAT.toString()
        }
    }

    fun toJson(): String {
        return Moshi.Builder().build()
                .adapter<MessageForWrapper>(MessageForWrapper::class.java)
                .toJson(this)
    }

    /**
     * Holds one private builder per message kind plus createJson, the entry point that dispatches
     * to them.
     */
    companion object {

        /**
         * Sticker payload: msg is forced to empty and msgInfo, the only content field, is passed
         * on.
         */
        private fun doSticker(message: Message): String {
            val msgId = message.messageEntity.msgId
            val msgFrom = message.messageEntity.msgFrom
            val msgTo = message.messageEntity.msgTo
            val time = message.messageEntity.date
            val msgIdToReply = message.messageEntity.msgIdToReply ?: ""

            val msgType = MsgType.STICKER.toString()
            // The .also applies to the "" fallback, so the error is logged only when msgInfo is
            // null; the same pattern is used by every fallback below.
            val msgInfo = message.messageEntity.msgInfo ?: ""
                    .also { onInvalidSourceData(message, "doSticker -> message.messageEntity.msgInfo is null") }

            val messageForWrapper =
                    MessageForWrapper(
                            msgId,
                            msgFrom,
                            msgTo,
                            msgType,
                            time,
                            msg = "",
                            msgInfo = msgInfo,
                            repId = msgIdToReply)
            // Must run after construction; without it the JSON would keep the default "chat" even
            // for group recipients.
            messageForWrapper.type = messageForWrapper.typeFromTo(messageForWrapper.to)
            return messageForWrapper.toJson()
        }

        /**
         * File payload: the local file's name goes into both msg and hrefFromXmlMSG, its length
         * into fileSize and its digest into hash. The rel field itself keeps its default "".
         */
        private fun doFile(message: Message, fileId: String?, file: File?): String {
            val msgId = message.messageEntity.msgId
            val msgFrom = message.messageEntity.msgFrom
            val msgTo = message.messageEntity.msgTo
            val time = message.messageEntity.date
            val msgIdToReply = message.messageEntity.msgIdToReply ?: ""

            val msgType = MsgType.FILE.toString()
            val msgInfo = message.messageEntity.msgInfo ?: ""
                    .also { onInvalidSourceData(message, "doFile -> message.messageEntity.msgInfo is null") }

            // With a null file the size becomes 0 and an error is logged; file.length() also
            // yields 0 for a missing path, but that case is not logged.
            val fileSize = file?.length() ?: 0L
                    .also { onInvalidSourceData(message, "doFile -> file is null") }

            // Logs only when FileHash.hash returns null, and then sends an empty hash.
            val hash = FileHash.hash(file) ?: ""
                    .also { onInvalidSourceData(message, "doImage -> hash is null") }

            val rel = file?.name ?: ""
            val hrefFromXMLMSG = file?.name ?: ""
            // The id the caller got from the upload; when it is absent the message is still built
            // with "" after logging.
            val fileId = fileId
                    ?: ""
                            .also { onInvalidSourceData(message, "doFile -> fileId after upload is null") }

            val messageForWrapper =
                    MessageForWrapper(
                            msgId,
                            msgFrom,
                            msgTo,
                            msgType,
                            time,
                            fileSize = fileSize,
                            hash = hash,
                            hrefFromXmlMSG = hrefFromXMLMSG,
                            msg = rel,
                            msgInfo = msgInfo,
                            repId = msgIdToReply,
                            fileId = fileId)
            messageForWrapper.type = messageForWrapper.typeFromTo(messageForWrapper.to)
            return messageForWrapper.toJson()
        }

        /**
         * Image payload: the caption goes into msg and the pixel size, as "width*height", into
         * fileRemotePath.
         */
        private fun doImage(message: Message, fileId: String?, file: File?): String {
            val msgId = message.messageEntity.msgId
            val msgFrom = message.messageEntity.msgFrom
            val msgTo = message.messageEntity.msgTo
            val time = message.messageEntity.date
            val msg = message.messageEntity.messageText ?: ""
            val msgIdToReply = message.messageEntity.msgIdToReply ?: ""

            val msgType = MsgType.IMAGE.toString()
            val msgInfo = message.messageEntity.msgInfo ?: ""
                    .also { onInvalidSourceData(message, "doImage -> message.messageEntity.msgInfo is null") }

            val fileSize = file?.length() ?: 0L
                    .also { onInvalidSourceData(message, "doImage -> file is null") }

            val hash = FileHash.hash(file) ?: ""
                    .also { onInvalidSourceData(message, "doImage -> hash is null") }

            val fileId = fileId ?: ""
                    .also { onInvalidSourceData(message, "doImage -> fileId after upload is null") }

            // Gives "" if the file is null, does not exist or cannot be decoded, so the JSON may
            // carry an empty size string.
            val widthAndHeight = getImageWidthAndHeight(file)

            val messageForWrapper =
                    MessageForWrapper(
                            msgId,
                            msgFrom,
                            msgTo,
                            msgType,
                            time,

                            fileRemotePath = widthAndHeight, // carries the image dims
                            fileSize = fileSize,
                            hash = hash,

                            msg = msg,
                            msgInfo = msgInfo,

                            repId = msgIdToReply,
                            fileId = fileId)
            messageForWrapper.type = messageForWrapper.typeFromTo(messageForWrapper.to)
            return messageForWrapper.toJson()
        }

        /**
         * Shared by TXT and UNIVERSAL; only the text and reply id are copied, with no msgInfo or
         * file fields.
         */
        private fun doText(message: Message): String {
            // Reads the stored ordinal again because createJson passes only the message, not its
            // resolved type.
            val type = MessageType.fromOrdinal(message.messageEntity.type)
            val msgId = message.messageEntity.msgId
            val msgFrom = message.messageEntity.msgFrom
            val msgTo = message.messageEntity.msgTo
            val time = message.messageEntity.date

            val msgType =
                    when (type) {
                        // Any kind other than UNIVERSAL is written as "TXT".
                        MessageType.UNIVERSAL -> MsgType.UNIVERSAL.toString()
                        else -> MsgType.TXT.toString()
                    }

            val msg = message.messageEntity.messageText ?: ""
            val msgIdToReply = message.messageEntity.msgIdToReply ?: ""

            val messageForWrapper =
                    MessageForWrapper(
                            msgId,
                            msgFrom,
                            msgTo,
                            msgType,
                            time,
                            msg = msg,
                            repId = msgIdToReply)

            messageForWrapper.type = messageForWrapper.typeFromTo(messageForWrapper.to)
            return messageForWrapper.toJson()
        }

        /**
         * Contact payload: text and msgInfo are copied, but unlike the other builders a null
         * msgInfo falls back to "" without logging.
         */
        private fun doContact(message: Message): String {
            val msgId = message.messageEntity.msgId
            val msgFrom = message.messageEntity.msgFrom
            val msgTo = message.messageEntity.msgTo
            val time = message.messageEntity.date
            val msgInfo = message.messageEntity.msgInfo ?: ""
            val msg = message.messageEntity.messageText ?: ""
            val msgIdToReply = message.messageEntity.msgIdToReply ?: ""
            val msgType = MsgType.CONTACT1.toString()

            val messageForWrapper =
                    MessageForWrapper(
                            msgId,
                            msgFrom,
                            msgTo,
                            msgType,
                            time,
                            msg = msg,
                            msgInfo = msgInfo,
                            repId = msgIdToReply)

            messageForWrapper.type = messageForWrapper.typeFromTo(messageForWrapper.to)
            return messageForWrapper.toJson()
        }

        /**
         * Location payload: no text or file, only msgInfo and the file id, both logged when
         * missing.
         */
        private fun doLocation(message: Message, fileId: String?): String {
            val msgId = message.messageEntity.msgId
            val msgFrom = message.messageEntity.msgFrom
            val msgTo = message.messageEntity.msgTo
            val time = message.messageEntity.date
            val msgIdToReply = message.messageEntity.msgIdToReply ?: ""
            val msgType = MsgType.LOCATION.toString()

            val msgInfo = message.messageEntity.msgInfo ?: ""
                    .also {
                        onInvalidSourceData(message, "doLocation -> message.messageEntity.msgInfo is null")
                    }

            val fileId = fileId
                    ?: ""
                            .also { onInvalidSourceData(message, "doLocation -> fileId after upload is null") }

            val messageForWrapper =
                    MessageForWrapper(
                            msgId,
                            msgFrom,
                            msgTo,
                            msgType,
                            time,
                            msgInfo = msgInfo,
                            repId = msgIdToReply,
                            fileId = fileId)

            messageForWrapper.type = messageForWrapper.typeFromTo(messageForWrapper.to)
            return messageForWrapper.toJson()
        }

        /**
         * Video payload: the same fields as an image except for the pixel size, so fileRemotePath
         * stays "".
         */
        private fun doVideoMessage(message: Message, fileId: String?, file: File?): String {
            val msgId = message.messageEntity.msgId
            val msgFrom = message.messageEntity.msgFrom
            val msgTo = message.messageEntity.msgTo
            val time = message.messageEntity.date
            val msg = message.messageEntity.messageText ?: ""
            val msgIdToReply = message.messageEntity.msgIdToReply ?: ""
            val msgType = MsgType.VIDEO.toString()

            val msgInfo = message.messageEntity.msgInfo ?: ""
                    .also { onInvalidSourceData(message, "doVideo -> message.messageEntity.msgInfo is null") }

            val fileSize = file?.length() ?: 0L
                    .also { onInvalidSourceData(message, "doVideo -> file is null") }

            val hash = FileHash.hash(file) ?: ""
                    .also { onInvalidSourceData(message, "doVideo -> hash is null") }

            val fileId = fileId ?: ""
                    .also { onInvalidSourceData(message, "doVideo -> fileId after upload is null") }

            val messageForWrapper =
                    MessageForWrapper(
                            msgId,
                            msgFrom,
                            msgTo,
                            msgType,
                            time,
                            fileSize = fileSize,
                            hash = hash,
                            msg = msg,
                            msgInfo = msgInfo,
                            repId = msgIdToReply,
                            fileId = fileId)

            messageForWrapper.type = messageForWrapper.typeFromTo(messageForWrapper.to)
            return messageForWrapper.toJson()
        }

        /**
         * Voice payload: file name into msg and hrefFromXmlMSG, file length into fileSize, and no
         * hash.
         */
        private fun doVoiceFile(message: Message, fileId: String?, file: File?): String {
            val msgId = message.messageEntity.msgId
            val msgFrom = message.messageEntity.msgFrom
            val msgTo = message.messageEntity.msgTo
            val time = message.messageEntity.date

            val msgIdToReply = message.messageEntity.msgIdToReply ?: ""
            // A fixed value sent as msgInfo for every voice message; the stored msgInfo is not
            // read.
            val msgSystemInfo = "4"
            val msgType = MsgType.VOICE.toString()

            val fileSize = file?.length() ?: 0L
                    .also { onInvalidSourceData(message, "doVoiceFile -> file is null") }

            val rel = file?.name ?: ""
            val hrefFromXMLMSG = file?.name ?: ""

            val fileId = fileId
                    ?: ""
                            .also { onInvalidSourceData(message, "doVoiceFile -> fileId after upload is null") }

            val messageForWrapper =
                    MessageForWrapper(
                            msgId,
                            msgFrom,
                            msgTo,
                            msgType,
                            time,
                            fileSize = fileSize,
                            hrefFromXmlMSG = hrefFromXMLMSG,
                            msg = rel,
                            msgInfo = msgSystemInfo,
                            repId = msgIdToReply,
                            fileId = fileId)

            messageForWrapper.type = messageForWrapper.typeFromTo(messageForWrapper.to)
            return messageForWrapper.toJson()
        }

        /**
         * GIF payload: the GIF description is serialized to a JSON string and placed in msg, so it
         * ends up as an escaped string inside the outer JSON, not as a nested object.
         */
        private fun doGif(message: Message): String {
            val msgId = message.messageEntity.msgId
            val msgFrom = message.messageEntity.msgFrom
            val msgTo = message.messageEntity.msgTo
            val time = message.messageEntity.date

            val msgIdToReply = message.messageEntity.msgIdToReply ?: ""
            val msgType = MsgType.GIF.toString()
            val msgSystemInfo =
                    message.messageEntity.msgInfo
                            ?: "".also {
                                onInvalidSourceData(message, "doGif -> message.messageEntity.msgInfo is null")
                            }

            // Yields "" when the message has no gifEntity, and no error is logged for that case.
            val msg = gifEntityToJson(message.gifEntity)

            val messageForWrapper =
                    MessageForWrapper(
                            msgId,
                            msgFrom,
                            msgTo,
                            msgType,
                            time,

                            msg = msg,
                            msgInfo = msgSystemInfo,
                            repId = msgIdToReply)

            messageForWrapper.type = messageForWrapper.typeFromTo(messageForWrapper.to)
            return messageForWrapper.toJson()
        }

        /**
         * Returns "" unless the file is non-null, exists, and the image's bounds can be read.
         */
        private fun getImageWidthAndHeight(file: File?): String {
            var widthAndHeight = ""
            if (file != null) {
                if (file.exists()) {
                    val imagePath = file.absolutePath

                    // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight
                    // and returns no bitmap. A non-positive width is taken as a failed decode and
                    // gives null.
                    val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        .also { BitmapFactory.decodeFile(imagePath, it) }.takeIf { it.outWidth > 0 }
                    // For example a 640 by 480 image gives "640*480".
                    if (size != null) widthAndHeight = "${size.outWidth}*${size.outHeight}"
                }
            }

            return widthAndHeight
        }

        /**
         * Packs the GIF into an object like {"id":…, "url":…, "preview":…, "dims":[width,
         * height]}, with width and height in a two-element array.
         */
        private fun gifEntityToJson(gifEntity: GifEntity?): String {
            if (gifEntity == null) return ""

            val json = JSONObject()

            val jArray = JSONArray()
            jArray.put(gifEntity.width)
            jArray.put(gifEntity.height)

            json.put("id", gifEntity.id)
            json.put("url", gifEntity.url)
            json.put("preview", gifEntity.preview)
            json.put("dims", jArray)

            return json.toString()
        }

        /**
         * Only logs; it never throws, so every builder still returns JSON with the fallback value.
         * The whole Message is included through its toString.
         */
        private fun onInvalidSourceData(message: Message, reason: String) {
            Logger.e("-> $reason for: $message")
        }

        /**
         * Returns the JSON for any kind listed here. TXT and UNIVERSAL share one builder, and any
         * other kind logs an error and returns null, so callers must handle null. fileId and file
         * are ignored by the text, GIF, sticker and contact builders.
         */
        fun createJson(message: Message, fileId: String?, file: File?): String? {
            // Resolves the stored ordinal once for dispatch; doText resolves it again to choose
            // between TXT and UNIVERSAL.
            val type = MessageType.fromOrdinal(message.messageEntity.type)
            Logger.d("createJson: type = $type")
            return when (type) {
                MessageType.TXT, MessageType.UNIVERSAL -> doText(message)
                MessageType.IMAGE -> doImage(message, fileId, file)
                MessageType.VIDEO -> doVideoMessage(message, fileId, file)
                MessageType.FILE -> doFile(message, fileId, file)
                MessageType.GIF -> doGif(message)
                MessageType.VOICE -> doVoiceFile(message, fileId, file)
                MessageType.STICKER -> doSticker(message)
                MessageType.LOCATION -> doLocation(message, fileId)
                MessageType.CONTACT1 -> doContact(message)
                else -> {
                    Logger.e("-> implement type: $type here")
                    null
                }
            }
        }
    }
}
