/*
 * Turns a stored Message into the string form of a MessageForWrapper, and turns such a string back
 * into an instance with fromJson. createJson picks a builder from the entity's type. Each builder
 * copies the id, sender, recipient, date and reply id, and fills the file fields from the optional
 * upload file and fileId. It then sets type from the recipient and finishes through toJson. Most
 * null inputs are reported through onInvalidSourceData and replaced by "" or 0, so a build still
 * produces a string. The constructor default for type is always "chat", so every builder
 * overwrites type after construction.
 */
package me.lordedex.core_utils.data.models.wrapper

import h.g.c.f_2

import java.io.File
import java.util.Locale

import me.lordedex.core_utils.data.models.db.message.Message
import me.lordedex.core_utils.data.models.db.message.MessageType

import q.a.a

/**
 * Обертка сообщения для передачи в виде JSON
 */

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
        val repId: String = "",
        val selected: Boolean = false,
        val sid: Int = 0,
        val fileId: String = ""
) {

    /**
     * Returns whatever r on a new f_2 instance produces for this object. It is applied after type
     * has been reassigned, so the output carries the recipient-based value.
     */
    fun toJson(): String {
        val toJson: String = f_2().r(this)
        return toJson
    }

    // адресат с pid или gid считается групповым чатом
    private fun typeFromTo(to: String): String {
        a.a("-> args: to: ${to}")

        // The checks are plain, case-sensitive substring tests anywhere in the string. For
        // example, to = "55pid" gives "groupchat", to = "55" gives "chat", and "55PID" also gives
        // "chat".
        return when {
            to.contains("pid") -> Type.GROUPCHAT.toString()
            to.contains("gid") -> Type.GROUPCHAT.toString()
            else -> Type.CHAT.toString()
        }
    }

    /**
     * Conversation kind stored in the type field, whose text form is lowercase.
     */
    enum class Type {
        CHAT,
        GROUPCHAT;

        /**
         * Lowercases the constant name with Locale.US, so the result does not depend on the device
         * locale. For example, GROUPCHAT becomes "groupchat", which is the text the type field
         * holds.
         */
        override fun toString(): String {
            val toString = super.toString().toLowerCase(Locale.US)
            return toString
        }

        companion object {

            /**
             * Compares s with the constant name, ignoring case, so "CHAT", "GROUPCHAT" and the
             * lowercase text that toString produces all match. Anything else returns CHAT,
             * including the empty string.
             */
            fun fromString(s: String): Type {
                values().forEach {
                    if (it.name.equals(s, ignoreCase = true)) return it
                }

                return CHAT
            }
        }
    }

    /**
     * Content kind stored in msgType. Its constants line up by name with the MessageType cases
     * that createJson handles, plus KICK_ROOM, DELETE_MSG and JOIN_ROOM, which no builder here
     * produces.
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
        CONTACT1;


        /**
         * Constant names are already uppercase, so this returns the name unchanged. For example,
         * KICK_ROOM gives "KICK_ROOM".
         */
        override fun toString(): String {
            val toString = super.toString().toUpperCase(Locale.US)
            return toString
        }

        companion object {

            /**
             * Unlike Type.fromString, the match is exact and case-sensitive. "IMAGE" gives IMAGE,
             * but "image", "" or any unknown text falls back to TXT.
             */
            fun fromString(s: String): MsgType {
                values().forEach {
                    if (it.name == s) return it
                }

                return TXT
            }
        }
    }

    companion object {

        /**
         * Shared reporting hook for null inputs. It only passes the text and the message to a.k
         * and does not stop the build.
         */
        private fun onInvalidSourceData(message: Message, what: String) {
            a.k("-> $what for: $message")
        }

        /**
         * Entry point for serializing a stored message. fileId and file only matter for IMAGE,
         * FILE, VOICE and VIDEO, and LOCATION also reads fileId. It returns null for any type that
         * reaches the else branch, so callers must handle a null result.
         */
        fun createJson(message: Message, fileId: String?, file: File?): String? {
            var json: String? = null

            // The entity stores the type as an int that fromOrdinal maps to a MessageType.
            // UNIVERSAL and TXT share doText, which repeats this lookup to tell the two apart.
            val type = MessageType.fromOrdinal(message.messageEntity.type)
            when (type) {
                MessageType.UNIVERSAL,
                MessageType.TXT -> json = doText(message)

                MessageType.CONTACT1 -> json = doContact(message)

                MessageType.IMAGE -> json = doImage(message, fileId, file)

                MessageType.LOCATION -> json = doLocation(message, fileId)

                MessageType.FILE -> json = doFile(message, fileId, file)

                MessageType.STICKER -> json = doSticker(message)

                MessageType.VOICE -> json = doVoiceFile(message, fileId, file)

                MessageType.VIDEO -> json = doVideoMessage(message, fileId, file)

                else -> a.k("-> implement type: $type here")
            }

            // Still null here only when the else branch ran. Every listed case assigns a non-null
            // string.
            return json
        }

        /**
         * Unlike doImage and doVideoMessage, this builder ignores messageText and uses the file
         * name as the message body.
         */
        private fun doFile(message: Message, fileId: String?, file: File?): String {
            val msgId = message.messageEntity.msgId
            val from = message.messageEntity.msgFrom
            val to = message.messageEntity.msgTo
            val time = message.messageEntity.date
            val repId = message.messageEntity.msgIdToReply ?: ""

            var msgType = MsgType.FILE.toString()
            var msgInfo = message.messageEntity.msgInfo ?: run {
                onInvalidSourceData(message, "doFile -> message.messageEntity.msgInfo is null")
                ""
            }

            // A null file yields size 0L and is reported. A file that does not exist also gives 0
            // through File.length(), but it is not reported.
            val fileSize = file?.length() ?: run {
                onInvalidSourceData(message, "doFile -> file is null")
                0L
            }
            // The possibly null file is passed straight in. A null result is reported and replaced
            // by "", so hash is never null in the output.
            val hash = l.a.j.c1.a.a(file) ?: run {
                onInvalidSourceData(message, "doFile -> hash is null")
                ""
            }
            // Both hrefFromXmlMSG and msg take the bare file name without its directory. For
            // example, a file at some folder/report.pdf gives "report.pdf", and a null file gives
            // "" for both.
            val hrefFromXmlMSG = file?.name ?: ""
            val msgText = file?.name ?: ""

            // Shadows the parameter with a non-null value. A missing upload id is reported but
            // still produces a message with fileId "".
            val fileId = fileId ?: run {
                onInvalidSourceData(message, "doFile -> fileId after upload is null")
                ""
            }

            val fileMessage = MessageForWrapper(
                    msgId = msgId,
                    from = from,
                    to = to,
                    time = time,
                    msgType = msgType,
                    fileSize = fileSize,
                    msg = msgText,
                    msgInfo = msgInfo,
                    hash = hash,
                    hrefFromXmlMSG = hrefFromXmlMSG,
                    fileId = fileId,
                    repId = repId
            )

            // Must come after construction, since type is the only var field and starts as "chat".
            // Without this line a group recipient would still be sent as "chat".
            fileMessage.type = fileMessage.typeFromTo(fileMessage.to)

            return fileMessage.toJson()
        }

        /**
         * Same as doFile except that the message text is kept as msg, and no file name is copied
         * into msg or hrefFromXmlMSG.
         */
        private fun doImage(message: Message, fileId: String?, file: File?): String {
            val msgId = message.messageEntity.msgId
            val from = message.messageEntity.msgFrom
            val to = message.messageEntity.msgTo
            val time = message.messageEntity.date
            val msg = message.messageEntity.messageText ?: ""
            val repId = message.messageEntity.msgIdToReply ?: ""

            var msgType = MsgType.IMAGE.toString()
            var msgInfo = message.messageEntity.msgInfo ?: run {
                onInvalidSourceData(message, "doImage -> message.messageEntity.msgInfo is null")
                ""
            }

            val fileSize = file?.length() ?: run {
                onInvalidSourceData(message, "doImage -> file is null")
                0L
            }
            val hash = l.a.j.c1.a.a(file) ?: run {
                onInvalidSourceData(message, "doImage -> hash is null")
                ""
            }
            val fileId = fileId ?: run {
                onInvalidSourceData(message, "doImage -> fileId after upload is null")
                ""
            }

            val imageMessage = MessageForWrapper(
                    msgId = msgId,
                    from = from,
                    to = to,
                    time = time,
                    msgType = msgType,
                    msg = msg,
                    msgInfo = msgInfo,
                    hash = hash,
                    fileSize = fileSize,
                    fileId = fileId,
                    repId = repId
            )

            imageMessage.type = imageMessage.typeFromTo(imageMessage.to)

            return imageMessage.toJson()
        }

        /**
         * No file is involved, so fileSize and hash keep their defaults of 0 and "". An absent
         * fileId is still reported as missing after upload.
         */
        private fun doLocation(message: Message, fileId: String?): String {
            val msgId = message.messageEntity.msgId
            val from = message.messageEntity.msgFrom
            val to = message.messageEntity.msgTo
            val time = message.messageEntity.date
            val repId = message.messageEntity.msgIdToReply ?: ""

            val msgType = MsgType.LOCATION.toString()
            val msgInfo = message.messageEntity.msgInfo ?: run {
                onInvalidSourceData(message, "doLocation -> message.messageEntity.msgInfo is null")
                ""
            }

            val fileId = fileId ?: run {
                onInvalidSourceData(message, "doLocation -> fileId after upload is null")
                ""
            }

            val locationMessage = MessageForWrapper(
                    msgId = msgId,
                    from = from,
                    to = to,
                    time = time,
                    msgType = msgType,
                    msgInfo = msgInfo,
                    fileId = fileId,
                    repId = repId
            )

            locationMessage.type = locationMessage.typeFromTo(locationMessage.to)

            return locationMessage.toJson()
        }

        /**
         * Needs no file or fileId, and msg is always the empty string whatever text the entity
         * holds.
         */
        private fun doSticker(message: Message): String {
            val msgId = message.messageEntity.msgId
            val from = message.messageEntity.msgFrom
            val to = message.messageEntity.msgTo
            val time = message.messageEntity.date
            val repId = message.messageEntity.msgIdToReply ?: ""

            val msgType = MsgType.STICKER.toString()
            val msgInfo = message.messageEntity.msgInfo ?: run {
                onInvalidSourceData(message, "doSticker -> message.messageEntity.msgInfo is null")
                ""
            }
            val msg = ""

            val stickerMessage = MessageForWrapper(
                    msgId = msgId,
                    from = from,
                    to = to,
                    time = time,
                    msgType = msgType,
                    msg = msg,
                    msgInfo = msgInfo,

                    repId = repId
            )

            stickerMessage.type = stickerMessage.typeFromTo(stickerMessage.to)

            return stickerMessage.toJson()
        }

        /**
         * Handles both TXT and UNIVERSAL. It does no null reporting: a missing messageText or
         * reply id silently becomes "", and msgInfo keeps its "" default.
         */
        private fun doText(message: Message): String {
            // Repeats the lookup createJson already made, because only the message is passed in.
            // This decides which MsgType name goes into msgType.
            val universal = MessageType.fromOrdinal(message.messageEntity.type) == MessageType.UNIVERSAL

            val msgId = message.messageEntity.msgId
            val from = message.messageEntity.msgFrom
            val to = message.messageEntity.msgTo
            val time = message.messageEntity.date
            // For example, an entity whose type maps to UNIVERSAL gives msgType "UNIVERSAL", and
            // one that maps to TXT gives "TXT".
            val msgType = if (universal) {
                MsgType.UNIVERSAL.toString()
            } else {
                MsgType.TXT.toString()
            }
            val msg = message.messageEntity.messageText ?: ""
            val repId = message.messageEntity.msgIdToReply ?: ""

            val textMessage = MessageForWrapper(
                    msgId = msgId,
                    from = from,
                    to = to,
                    time = time,
                    msgType = msgType,
                    msg = msg,
                    repId = repId
            )

            textMessage.type = textMessage.typeFromTo(textMessage.to)

            return textMessage.toJson()
        }

        /**
         * Mirrors doImage, with VIDEO as msgType and reports prefixed "doVideo". The message text,
         * file size, hash result and fileId all go into the output.
         */
        private fun doVideoMessage(message: Message, fileId: String?, file: File?): String {
            val msgId = message.messageEntity.msgId
            val from = message.messageEntity.msgFrom
            val to = message.messageEntity.msgTo
            val time = message.messageEntity.date
            val msg = message.messageEntity.messageText ?: ""
            val repId = message.messageEntity.msgIdToReply ?: ""

            var msgType = MsgType.VIDEO.toString()
            var msgInfo = message.messageEntity.msgInfo ?: run {
                onInvalidSourceData(message, "doVideo -> message.messageEntity.msgInfo is null")
                ""
            }
            val fileSize = file?.length() ?: run {
                onInvalidSourceData(message, "doVideo -> file is null")
                0L
            }
            val hash = l.a.j.c1.a.a(file) ?: run {
                onInvalidSourceData(message, "doVideo -> hash is null")
                ""
            }

            val fileId = fileId ?: run {
                onInvalidSourceData(message, "doVideo -> fileId after upload is null")
                ""
            }

            val videoMessage = MessageForWrapper(
                    msgId = msgId,
                    from = from,
                    to = to,
                    time = time,
                    msgType = msgType,
                    fileSize = fileSize,
                    msg = msg,
                    msgInfo = msgInfo,
                    hash = hash,
                    fileId = fileId,
                    repId = repId
            )

            videoMessage.type = videoMessage.typeFromTo(videoMessage.to)

            return videoMessage.toJson()
        }

        /**
         * No hash is taken, so hash stays "". The file name goes into msg and hrefFromXmlMSG, and
         * the entity's msgInfo is never read.
         */
        private fun doVoiceFile(message: Message, fileId: String?, file: File?): String {
            val msgId = message.messageEntity.msgId
            val from = message.messageEntity.msgFrom
            val to = message.messageEntity.msgTo
            val time = message.messageEntity.date
            val repId = message.messageEntity.msgIdToReply ?: ""

            val msgType = MsgType.VOICE.toString()
            val fileSize = file?.length() ?: run {
                onInvalidSourceData(message, "doVoiceFile -> file is null")
                0L
            }
            val hrefFromXmlMSG = file?.name ?: ""
            val msg = file?.name ?: ""
            // A fixed literal that replaces the entity's own msgInfo for every voice message.
            val msgInfo = "4"

            val fileId = fileId ?: run {
                onInvalidSourceData(message, "doVoiceFile -> fileId after upload is null")
                ""
            }

            val audioMessage = MessageForWrapper(
                    msgId = msgId,
                    from = from,
                    to = to,
                    time = time,
                    msgType = msgType,
                    fileSize = fileSize,
                    msg = msg,
                    msgInfo = msgInfo,
                    hrefFromXmlMSG = hrefFromXmlMSG,
                    fileId = fileId,
                    repId = repId
            )

            audioMessage.type = audioMessage.typeFromTo(audioMessage.to)

            return audioMessage.toJson()
        }

        /**
         * The contact payload travels only through messageText and msgInfo. A null msgInfo becomes
         * "" here without a call to onInvalidSourceData, unlike the file-based builders.
         */
        private fun doContact(message: Message): String {
            var msgId = message.messageEntity.msgId
            val from = message.messageEntity.msgFrom
            val to = message.messageEntity.msgTo
            val time = message.messageEntity.date
            val msgInfo = message.messageEntity.msgInfo ?: ""
            val msgType = MsgType.CONTACT1.toString()
            val msg = message.messageEntity.messageText ?: ""

            val repId = message.messageEntity.msgIdToReply ?: ""

            val contactWrapper = MessageForWrapper(
                    msgId = msgId,
                    from = from,
                    to = to,
                    time = time,
                    msgType = msgType,
                    msg = msg,
                    msgInfo = msgInfo,

                    repId = repId
            )

            contactWrapper.type = contactWrapper.typeFromTo(contactWrapper.to)

            return contactWrapper.toJson()
        }

        /**
         * Returns the result of i on a new f_2 instance, asked for a MessageForWrapper. Whatever
         * type that yields is used as is, because typeFromTo is not applied on this path.
         */
        fun fromJson(s: String): MessageForWrapper {
            return f_2().i(s, MessageForWrapper::class.java)
        }
    }
}
