/*
 * Builds Message values, each a MessageEntity paired with an optional FileEntity, from every
 * source the app handles: push-notification data maps, one-to-one server messages, group messages
 * in two formats, and locally created file, voice and sticker sends. Incoming builders normalize
 * ids through AppPrefixHelper, work out which chat the message belongs to, and mark the entity
 * READY and DELIVERED. Outgoing builders use the current time to make a "msgId<millis>" id, shared
 * by the message and its file entity, and mark them WAITING and NOT_DELIVERED. Every builder
 * except the push one treats a chat id starting with "gid" as a group. buildMsgInfoStringForFile
 * supplies the JSON summary stored for outgoing files.
 */
package me.lordedex.core_utils.data.models.db.message

import android.content.Context
import java.io.File
import logging.Logger
import org.json.JSONObject
import me.lordedex.core_utils.BundleFormatter
import me.lordedex.core_utils.AppPrefixHelper
import me.lordedex.core_utils.R
import me.lordedex.core_utils.data.models.db.stickers.StickerEntity
import me.lordedex.core_utils.data.models.server.ServerMessage
import me.lordedex.core_utils.data.models.ui.LikeState
import me.lordedex.core_utils.data.models.ui.universal_messages.UniversalMessageParser

/**
 * Pairs a message row with its optional file row; fileEntity is a var, so the attachment can be
 * set or replaced after the pair is built.
 */
data class Message(
    val messageEntity: MessageEntity,
    var fileEntity: FileEntity?
) {
    companion object {
        /**
         * Returns false for the room-call event types, which group parsing drops. Any other type,
         * including a null msgType, passes, because null equals none of the names.
         */
        private fun typeIsOk(msgType: String?): Boolean {
            return !(msgType == ServerMessage.MessageType.ROOM_CALL_CURRENT_MEMBERS.name
                    || msgType == ServerMessage.MessageType.ROOM_CALL_END.name
                    || msgType == ServerMessage.MessageType.ROOM_CALL_START.name
                    || msgType == ServerMessage.MessageType.ROOM_CALL_JOIN.name
                    || msgType == ServerMessage.MessageType.ROOM_CALL_LEAVE.name
                    || msgType == ServerMessage.MessageType.ROOM_CALL_DECLINE.name
                    || msgType == ServerMessage.MessageType.ROOM_CALL_JOIN.name)
        }

        fun fromPushNotificationData(data: Map<String, String>, selfId: String): Message? {
            val now = System.currentTimeMillis()
            // A missing or non-numeric "time" falls back to the local clock, and the id below is
            // then derived from that value, e.g. no time and no msgId at clock 12345 gives id
            // "msgId12345".
            val timeFromNotification = data["time"]?.toLongOrNull() ?: now
            val msgId = data["msgId"] ?: ("msgId$timeFromNotification")


            val chatWith = data["jid"]
            val fromIdRaw = data["from_user"]


            val fromId = AppPrefixHelper.normalize(fromIdRaw)

            // Prefer the explicit "jid" conversation; when it is absent or empty, the notification
            // belongs to the sender's own chat.
            val chatId = if (!chatWith.isNullOrEmpty()) {
                chatWith
            } else {
                fromId
            }

            // With neither a jid nor a usable sender there is no chat to file the message under,
            // so the caller receives null.
            if (chatId.isEmpty()) return null

            val msgType = data["msg_type"]
            val messageShort = data["message_pinngleme"]


            // Only a TXT type with non-blank text is checked against UniversalMessageParser. A
            // supported payload becomes UNIVERSAL; everything else goes through
            // MessageType.fromString, which also sees the text.
            val type = if (MessageType.TXT.toString()
                    .equals(msgType, ignoreCase = true) && !messageShort.isNullOrBlank()
            ) {
                if (UniversalMessageParser.isSupportThatMessage(messageShort)) MessageType.UNIVERSAL else MessageType.fromString(
                    msgType,
                    messageShort
                )
            } else {
                MessageType.fromString(msgType, messageShort)
            }
            // A notification means the message already arrived, so it is stored as delivered and
            // ready with no further preparation.
            val stStatusDelivery = StatusDelivery.DELIVERED
            val stStatusPreparing = StatusPreparing.READY
            // Unlike the server builders, group detection here goes through
            // BundleFormatter.isGroup and not the "gid" prefix check.
            val isGroupChat = BundleFormatter.isGroup(chatId)

            val message = MessageEntity(
                msgId,
                timeFromNotification,
                messageShort,
                null,
                null, type.ordinal, true, stStatusDelivery.ordinal, stStatusPreparing.ordinal,
                null, isGroupChat, null, null, false, false, false
            ).apply {

                msgFrom = fromId
                msgTo = selfId
                this.chatWith = chatId

                tsDelivery = timeFromNotification
                tsPreparing = now

                // Service messages carry the sender id in msgInfo; any other type keeps whatever
                // msgInfo the constructor produced.
                msgInfo = if (this.isServiceMessage()) fromId else this.msgInfo

            }


            return Message(message, null)
        }


        /**
         * Looks up an id in the translated-name map and trims the result. A null map, a missing
         * key or a whitespace-only name all yield null, so callers can fall back to a default.
         */
        private fun getMemberFromMap(msg: String, members: Map<String, String>?): String? {
            return if (members != null) {
                val b = members[msg]?.trim()
                if (!b.isNullOrEmpty()) b else null
            } else {
                null
            }
        }


        /**
         * Resolves the display name for the author of a service message. A blank jid, or a name
         * that cannot be found, returns the localized R.string.service_message_user text instead.
         */
        fun getAuthorServiceMessage(
            context: Context,
            serviceMsgJid: String?,
            translatedMembers: Map<String, String>?
        ): String {

            val empty = context.getString(R.string.service_message_user)
            if (serviceMsgJid.isNullOrBlank()) return empty

            val result = getMemberFromMap(
                msg = serviceMsgJid,
                members = translatedMembers
            )

            return if (!result.isNullOrBlank()) result else empty
        }


        /**
         * Finds the other party of a one-to-one message. If the normalized sender is the current
         * user, the peer is the recipient; otherwise it is the sender. For example, from "a" to
         * "b" with selfId "a" gives "b".
         */
        private fun getChatWithProfileIdFromMessage(message: ServerMessage, selfId: String?): String {
            return if (AppPrefixHelper.normalize(message.from) == AppPrefixHelper.normalize(selfId)) {
                AppPrefixHelper.normalize(message.to)
            } else {
                AppPrefixHelper.normalize(message.from)
            }
        }

        /**
         * For CHANGE_ROOM messages msgInfo is taken from the sender part of "from" (the text
         * before the first "/"); for any other type the server's msgInfo is kept unchanged.
         */
        private fun getMsgInfoByMessageType(message: ServerMessage): String? {
            return if (MessageType.CHANGE_ROOM == MessageType.fromString(message.msgType)) {
                getChatWithForGroup(message)[0]
            } else {
                message.msgInfo
            }
        }

        /**
         * Splits "from" on "/", so "u1/gid7" becomes ["u1", "gid7"]. With no slash the list has
         * one element, and index 0 is always present.
         */
        private fun getChatWithForGroup(message: ServerMessage): List<String> {
            return message.from.split("/")
        }

        /**
         * Builds a one-to-one message from a server payload. The file entity is derived from the
         * payload itself, and the message entity's fields are filled after construction.
         */
        fun fromServerMessage(serverMessage: ServerMessage, selfId: String): Message {
            val mComm = FileEntity.fromMessageType(serverMessage)
            val mMess = MessageEntity(
                serverMessage.msgId,
                0,
                null,
                null,
                null,
                MessageType.fromString(serverMessage.msgType, serverMessage.msg).ordinal,
                false,
                0,
                StatusPreparing.READY.ordinal,
                null,
                false,
                null,
                null,
                false,
                false,
                serverMessage.edited == 1
            ).apply {
                chatWith = getChatWithProfileIdFromMessage(serverMessage, selfId)
                messageText = serverMessage.msg ?: ""
                val now = System.currentTimeMillis()
                // The server time wins. Otherwise the digits after the "msgId" prefix are parsed,
                // so "msgId12345" gives 12345. Any id that does not parse falls back to the
                // current time.
                date = serverMessage.time ?: try {
                    this.msgId.replace("msgId", "").toLong()
                } catch (e: Exception) {
                    now
                }
                msgTo = AppPrefixHelper.normalize(serverMessage.to)
                msgFrom = AppPrefixHelper.normalize(serverMessage.from)
                // Direction is decided on normalized ids, so prefix differences between "from" and
                // selfId do not mark your own message as incoming.
                incoming = AppPrefixHelper.normalize(serverMessage.from) != AppPrefixHelper.normalize(selfId)
                // The chat is a group only when the derived peer id starts with "gid".
                group = getChatWithProfileIdFromMessage(serverMessage, selfId).startsWith("gid")
                msgIdToRemove = serverMessage.rel ?: ""
                msgInfo = serverMessage.msgInfo ?: ""
                statusDelivery = StatusDelivery.DELIVERED.ordinal
                // A missing server update timestamp is replaced by the local time at parse.
                tsDelivery = serverMessage.updateTs ?: now
                tsPreparing = now
                notified = true


                msgIdToReply = serverMessage.repId
                // Missing like values fall back to LikeState.NONE's ordinal, used as the state and
                // as both counts.
                likeState =
                    serverMessage.currentLikeState?.toInt() ?: LikeState.NONE.ordinal
                likes = serverMessage.likes ?: LikeState.NONE.ordinal.toLong()
                dislikes = serverMessage.dislikes ?: LikeState.NONE.ordinal.toLong()


            }
            return Message(mMess, mComm)
        }


        /**
         * Builds a message for a known group id, or returns null for room-call events, which are
         * only logged.
         */
        fun fromServerGroupMessage(
            serverMessage: ServerMessage,
            groupId: String,
            selfId: String
        ): Message? {

            if (!typeIsOk(serverMessage.msgType)) {
                Logger.info("fromServerGroupMessage() type SKIPPED (from conf call)")
                return null
            }


            val numeration = false

            val messageId = serverMessage.msgId
            // Uses the same time order as fromServerMessage, except that an unparsable id gives 0
            // instead of the clock. For example, "msgIdabc" with no server time gives 0.
            val ts = serverMessage.time
                ?: serverMessage.msgId.replace("msgId", "")
                    .toLongOrNull() ?: 0L
            val textMessage = serverMessage.msg ?: ""
            val messageShort = serverMessage.msgInfo ?: ""
            val msgType = MessageType.fromString(serverMessage.msgType, serverMessage.msg).ordinal
            val edited = serverMessage.edited?.let { it == 1 } ?: false
            val preparingStatus = StatusPreparing.READY

            val messageEntity = MessageEntity(
                messageId,
                ts,
                textMessage,
                messageShort,
                null,
                msgType,
                numeration,
                0,
                preparingStatus.ordinal,
                null,
                false,
                null,
                null,
                false,
                false,
                edited
            )

            // The attachment, if any, is derived from the raw server payload before the entity
            // fields are set.
            val fileEntity = FileEntity.fromMessageType(serverMessage)


            val miniMessageEntity =  messageEntity.apply {
                chatWith = groupId
                msgFrom = AppPrefixHelper.normalize(serverMessage.from)
                msgTo = AppPrefixHelper.normalize(serverMessage.to)
                incoming = serverMessage.from != selfId
                msgIdToRemove = serverMessage.rel ?: ""
                // Recomputes the same value as ts above, so date matches the timestamp passed to
                // the constructor.
                date =
                    serverMessage.time ?: serverMessage.msgId.replace("msgId", "").toLongOrNull()
                            ?: 0L

                val currentTimeForSaving = System.currentTimeMillis()
                statusDelivery = StatusDelivery.DELIVERED.ordinal
                // Both the delivery and preparing timestamps record the local time this message
                // was saved, not a server time.
                tsDelivery = currentTimeForSaving
                tsPreparing = currentTimeForSaving
                // Group status here depends only on the caller-supplied groupId, not on the sender
                // or recipient.
                group = groupId.startsWith("gid")

            }

            val message =
                miniMessageEntity

            return Message(message, fileEntity)
        }


        /**
         * Parses a group message whose "from" holds both sender and group. Unlike
         * fromServerGroupMessage, room-call types are not filtered here, and notified is cleared.
         */
        fun fromXmppServerGroupMessage(
            serverMessage: ServerMessage,
            selfId: String
        ): Message {

            val numeration = false

            val messageId = serverMessage.msgId
            val msgType = MessageType.fromString(serverMessage.msgType, serverMessage.msg).ordinal
            val edited = serverMessage.edited?.let { it == 1 } ?: false
            val preparingStatus = StatusPreparing.READY

            val messageEntity = MessageEntity(
                messageId,
                0,
                null,
                null,
                null,
                msgType,
                numeration,
                0,
                preparingStatus.ordinal,
                null,
                false,
                null,
                null,
                false,
                false,
                edited
            )


            val miniMessageEntity = messageEntity.apply {
                // "from" has the form "<sender>/<group>"; without "/" the sender stands for both
                chatWith = getChatWithForGroup(serverMessage).let { it.getOrNull(1) ?: it[0] }
                messageText = serverMessage.msg ?: ""
                // Server time wins; otherwise the digits after the "msgId" prefix, else the local
                // clock.
                date = serverMessage.time ?: serverMessage.msgId.replace("msgId", "").toLongOrNull()
                        ?: System.currentTimeMillis()
                // The recipient is the group part of "from", as resolved into chatWith just above,
                // not serverMessage.to.
                msgTo = chatWith
                msgFrom = getChatWithForGroup(serverMessage)[0]
                statusDelivery = StatusDelivery.DELIVERED.ordinal
                val chatWithForGroup = getChatWithForGroup(serverMessage)
                // Only the sender part of "from" is compared with selfId, so "me/gid7" with selfId
                // "me" is outgoing.
                incoming = chatWithForGroup[0] != selfId
                // A one-part "from" is never a group, even when that single part starts with
                // "gid".
                group = if (chatWithForGroup.size > 1) chatWithForGroup[1].startsWith("gid") else false
                msgIdToRemove = serverMessage.rel ?: ""
                msgIdToReply = serverMessage.repId
                msgInfo = getMsgInfoByMessageType(serverMessage)
                notified = false

            }

            // The file entity is created from the finished message entity, so it is built only
            // after every field above is set, and its fileId is then replaced by the server's, or
            // by "" when absent.
            val fileEntity = FileEntity.fromMessageEntity(miniMessageEntity)?.apply {
                fileId = serverMessage.fileId ?: ""
            }
            Logger.debug("-> return: \nmessage: $miniMessageEntity \nfile: $fileEntity")

            val message =
                miniMessageEntity

            return Message(message, fileEntity)
        }


        /**
         * Creates an outgoing generic-file message from a local path. The file row is marked
         * already downloaded and removable, since the bytes live on this device.
         */
        fun fromFilePath(
            fileNameString: String,
            filePath: String,
            selfId: String,
            sendTo: String
        ): Message {


            val file = File(filePath)

            val timeMillis = System.currentTimeMillis()
            // The millisecond clock supplies both the id and the creation time. This shared id is
            // what links the file row to the message row.
            val messageId = "msgId$timeMillis"

            val fileTypeString =
                FileType.FILE.type

            val fileEntityTo = FileEntity("", fileTypeString)
            fileEntityTo.fileName = fileNameString
            // File.length() reports 0 for a path that does not exist, so the stored size is then
            // 0.
            fileEntityTo.fileSize = file.length()
            fileEntityTo.fileLocalPath = filePath
            fileEntityTo.downloaded = true
            fileEntityTo.msgType = MessageType.FILE.ordinal
            fileEntityTo.tsCreation = timeMillis
            fileEntityTo.canBeRemoved = true
            fileEntityTo.msgId = messageId
            fileEntityTo.ownerFileId = selfId
            fileEntityTo.chatWith = sendTo


            val messageType = MessageType.FILE.ordinal
            // The message's info field holds the JSON name, size and extension summary, not the
            // raw file name.
            val messageShort = buildMsgInfoStringForFile(file)
            val textMessage = null
            // WAITING together with NOT_DELIVERED marks the message as not yet prepared or sent;
            // sourcePreparing below keeps the path that preparation reads.
            val preparingStatus = StatusPreparing.WAITING
            val messageEntity = MessageEntity(
                messageId,
                timeMillis,
                textMessage,
                messageShort,
                null,
                messageType,
                false,
                StatusDelivery.NOT_DELIVERED.ordinal,
                preparingStatus.ordinal,
                null,
                false,
                null,
                null,
                false,
                false,
                false

            ).apply {
                sourcePreparing = filePath
                msgFrom = selfId
                msgTo = sendTo
                chatWith = sendTo
                group = sendTo.startsWith("gid")
            }

            return Message(messageEntity, fileEntityTo)
        }


        /**
         * Creates an outgoing voice message. It follows the same pattern as fromFilePath but uses
         * the AUDIO file type and the VOICE message type, and it can quote an earlier message.
         */
        fun fromVoiceFileUri(
            fileNameString: String,
            file: File,
            selfId: String,
            sendTo: String,
            messageIdToReply: String?
        ): Message {


            val timeMillis = System.currentTimeMillis()
            val messageId = "msgId$timeMillis"

            val fileTypeString =
                FileType.AUDIO.type

            val fileEntityTo = FileEntity("", fileTypeString)
            fileEntityTo.fileName = fileNameString
            fileEntityTo.fileSize = file.length()
            fileEntityTo.fileLocalPath = file.absolutePath
            fileEntityTo.ownerFileId = selfId
            fileEntityTo.chatWith = sendTo
            fileEntityTo.downloaded = true
            fileEntityTo.msgType = MessageType.VOICE.ordinal
            fileEntityTo.tsCreation = timeMillis
            fileEntityTo.canBeRemoved = true
            fileEntityTo.msgId = messageId

            val messageType = MessageType.VOICE.ordinal
            // Voice messages store the plain file name as their info, unlike generic files, which
            // store the JSON summary.
            val messageShort = file.name
            val textMessage = null
            val preparingStatus = StatusPreparing.WAITING
            val messageEntity = MessageEntity(
                messageId,
                timeMillis,
                textMessage,
                messageShort,
                null,
                messageType,
                false,
                StatusDelivery.NOT_DELIVERED.ordinal,
                preparingStatus.ordinal,
                null,
                false,
                null,
                null,
                false,
                false,
                false

            ).apply {
                sourcePreparing = file.absolutePath
                msgFrom = selfId
                msgTo = sendTo
                chatWith = sendTo
                group = sendTo.startsWith("gid")
                // A null or empty reply id leaves msgIdToReply as the constructor set it.
                if (!messageIdToReply.isNullOrEmpty()) {
                    msgIdToReply = messageIdToReply
                }

            }

            return Message(messageEntity, fileEntityTo)
        }


        /**
         * Creates an outgoing sticker message with no file entity. The sticker is identified only
         * by its oldId, stored in the info field.
         */
        fun fromStickerEntity(
            stickerEntity: StickerEntity,
            selfId: String,
            sendTo: String
        ): Message {
            val stickerOldId = stickerEntity.oldId
            val timeMillis = System.currentTimeMillis()
            val messageId = "msgId$timeMillis"
            val messageType = MessageType.STICKER.ordinal
            val textMessage = null
            val messageShort = stickerOldId
            val preparingStatus = StatusPreparing.WAITING
            val messageEntity = MessageEntity(
                messageId,
                timeMillis,
                textMessage,
                messageShort,
                null,
                messageType,
                false,
                StatusDelivery.NOT_DELIVERED.ordinal,
                preparingStatus.ordinal,
                null,
                false,
                null,
                null,
                false,
                false,
                false

            ).apply {
                msgFrom = selfId
                msgTo = sendTo
                chatWith = sendTo
                group = sendTo.startsWith("gid")

            }

            return Message(messageEntity, null)
        }


        /**
         * Builds {"fileName":..,"fileSize":..,"fileType":..} from the file. For "report.v2.pdf" of
         * 2048 bytes this gives fileName "report.v2", size 2048 and type "pdf".
         */
        fun buildMsgInfoStringForFile(it :File): String {
            val fileNameFull = it.name
            val fileSize = it.length()

            // Only the last dot separates the extension. A name with no dot gives type "" and the
            // whole name; ".env" gives the name "" and the type "env".
            val strings = fileNameFull.split(".")
            val fileFormat: String
            val fileNameShort: String
            if (strings.size > 1) {
                fileFormat = strings.last()
                // Drops the extension and its dot: the length minus the extension length minus one
                // keeps every earlier dot in the name.
                fileNameShort = fileNameFull.substring(
                    0,
                    fileNameFull.length - fileFormat.length - 1
                )
            } else {
                fileFormat = ""
                fileNameShort = strings[0]
            }

            val messageShort =
                "{\"fileName\":${JSONObject.quote(fileNameShort)},\"fileSize\":$fileSize,\"fileType\":${JSONObject.quote(fileFormat)}}"

            return messageShort

        }

    }
}
