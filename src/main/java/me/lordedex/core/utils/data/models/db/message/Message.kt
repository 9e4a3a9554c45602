/*
 * Message pairs a MessageEntity with an optional FileEntity and GifEntity, and can be written to
 * an Android Parcel so it can pass between components. The companion builds instances from two
 * kinds of source. Outgoing content (files, voice notes, phone contacts, profiles, stickers)
 * starts as NOT_DELIVERED and WAITING. Incoming data (push maps, server group messages, XMPP group
 * messages and ServerMessage.toMessage) starts as READY with DELIVERED or SEEN. Outgoing ids are
 * "msgId" plus a millisecond timestamp, and several incoming paths read that timestamp back from
 * the id when no time is given.
 */
package me.lordedex.core.utils.data.models.db.message

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import ids.IdUtils
import contacts.MobileContact
import java.io.File
import logging.Logger
import org.json.JSONObject
import me.lordedex.core.utils.data.models.GifEntity
import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core.utils.data.models.db.profile.Profile
import me.lordedex.core.utils.data.models.db.stickers.StickerEntity
import me.lordedex.core.utils.data.models.server.ServerMessage
import me.lordedex.core.utils.data.models.ui.LikeState
import me.lordedex.core.utils.data.models.ui.universal_messages.UniversalMessageParser
import utils.JidUtils
import com.zalrebex.lordedex.R

/**
 * The message entity is fixed for the life of the wrapper, while the file and gif parts are vars
 * that stay null for content types that carry no file or gif.
 */
data class Message(
        val messageEntity: MessageEntity,
        var fileEntity: FileEntity?,
        var gifEntity: GifEntity? = null,
) : Parcelable {

    /**
     * Returns true for any preparing status other than FAILED and IN_PROGRESS, so both WAITING and
     * READY count as ready.
     */
    fun isReadyForChecking(): Boolean {
        return messageEntity.statusPreparing != StatusPreparing.FAILED &&
                messageEntity.statusPreparing != StatusPreparing.IN_PROGRESS
    }

    /**
     * Writes the message entity first, then for each optional part an int flag (0 for absent, 1
     * for present) followed by that part; CREATOR reads in exactly this order, so both sides must
     * change together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        messageEntity.writeToParcel(out, flags)

        // The property is a var, so it is copied into a local to allow the null check and smart
        // cast.
        val fileEntity = fileEntity
        if (fileEntity == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            fileEntity.writeToParcel(out, flags)
        }

        val gifEntity = gifEntity
        if (gifEntity == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            gifEntity.writeToParcel(out, flags)
        }
    }

    /**
     * Reports no special contents such as file descriptors.
     */
    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Message> {
            // Kotlin evaluates the arguments left to right, so the entity, the file flag, the
            // file, the gif flag and the gif are read in the same order writeToParcel wrote them.
            override fun createFromParcel(parcel: Parcel): Message = Message(
                    MessageEntity.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else FileEntity.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else GifEntity.CREATOR.createFromParcel(parcel),
            )
            // Returns an array of nulls of the requested size, as the Parcelable.Creator contract
            // expects.
            override fun newArray(size: Int): Array<Message?> = arrayOfNulls(size)
        }

        /**
         * Splits the from value on "/", so "a/b" gives ["a", "b"] and a value without a slash
         * gives a one-element list.
         */
        private fun ServerMessage.getChatWithForGroup(): List<String> {
            return this.getFrom().split("/")
        }

        private fun getFileEntityFromMessageEntity(messageEntity: MessageEntity): FileEntity? {
            return FileEntity.fromMessageEntity(messageEntity)
        }

        /**
         * Gives the trimmed name, or null when the map is null, the id is missing or the name is
         * only whitespace; for example "  Ann " gives "Ann" and "   " gives null.
         */
        private fun getMemberFromMap(userId: String, membersMap: Map<String, String>?): String? {
            return membersMap
                    ?.get(userId)
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() }
        }

        // Room call service messages are not turned into chat messages
        private fun typeIsOk(msgType: String?): Boolean {
            // The check compares against enum names as strings, so a null or unknown msgType falls
            // through to true.
            if (msgType == ServerMessage.MessageType.ROOM_CALL_CURRENT_MEMBERS.name) {
                return false
            }
            if (msgType == ServerMessage.MessageType.ROOM_CALL_END.name) {
                return false
            }
            if (msgType == ServerMessage.MessageType.ROOM_CALL_START.name) {
                return false
            }
            if (msgType == ServerMessage.MessageType.ROOM_CALL_VIDEO.name) {
                return false
            }
            if (msgType == ServerMessage.MessageType.ROOM_CALL_JOIN.name) {
                return false
            }
            if (msgType == ServerMessage.MessageType.ROOM_CALL_LEAVE.name) {
                return false
            }
            if (msgType == ServerMessage.MessageType.ROOM_CALL_DECLINE.name) {
                return false
            }
            if (msgType == ServerMessage.MessageType.ROOM_CALL_JOIN.name) {
                return false
            }
            return true
        }

        /**
         * For "report.final.pdf" this gives fileName "report.final" and fileType "pdf". For
         * "README" it gives fileName "README" and an empty fileType. The name goes into the JSON
         * text as a quoted JSON string.
         */
        fun buildMsgInfoStringForFile(file: File): String {
            // Worked case for "report.final.pdf": the split gives three parts, fileType is "pdf",
            // and the substring ends at 16 - 3 - 1 = 12, which leaves "report.final". For "a." the
            // parts are "a" and "", so fileType is empty and the name is "a".
            val fileName = file.name
            val fileNameSplitted = fileName.split(".")

            // File.length() returns 0 for a file that does not exist, so the size field is 0 in
            // that case rather than causing an error.
            val fileSize: Long = file.length()
            val fileType: String
            val fileNameUserDefined: String
            if (fileNameSplitted.size > 1) {
                fileType = fileNameSplitted.last()
                fileNameUserDefined = fileName.substring(0, fileName.length - fileType.length - 1)
            } else {
                fileNameUserDefined = fileNameSplitted[0]
                fileType = ""
            }

            // fileSize is written as a bare JSON number, while the name and type go through
            // JSONObject.quote so that quotes or backslashes in them stay valid JSON.
            return "{\"fileName\":${JSONObject.quote(fileNameUserDefined)},\"fileSize\":$fileSize,\"fileType\":${JSONObject.quote(fileType)}}"
        }

        /**
         * Builds an outgoing file message whose FileEntity and MessageEntity share the same msgId
         * and timestamp, which ties the two records together. The file is marked as already
         * downloaded, and its path is kept as sourcePreparing for the later preparing step.
         */
        fun fromFilePath(
                fileNameString: String,
                filePath: String,
                selfId: String,
                sendTo: String,
        ): Message {
            val file: File = File(filePath)

            val curTimeMs = MessageEntity.nextSendTs()
            // The id is the millisecond clock with a prefix, moved forward so that no two messages
            // share an id.
            val msgIdString = "msgId" + curTimeMs

            // The extension match ignores case, so "song.MP3" is AUDIO and "clip.Mp4" is VIDEO,
            // while anything else, such as ".m4a", is stored as a plain FILE.
            val fileType: String = if (
                    fileNameString.endsWith(".mp3", true) ||
                    fileNameString.endsWith(".wav", true)
            ) {
                FileType.AUDIO.type
            } else if (fileNameString.endsWith(".mp4", true)) {
                FileType.VIDEO.type
            } else {
                FileType.FILE.type
            }

            val fileEntity = FileEntity(
                    "",
                    fileType,
            ).apply {
                this.fileName = fileNameString
                this.fileSize = file.length()
                this.fileLocalPath = filePath
                this.isDownloaded = true
                // Both entities store the message type as the MessageType ordinal, so reordering
                // that enum changes what stored rows mean.
                msgType = MessageType.FILE.ordinal
                tsCreation = curTimeMs
                canBeRemoved = true
                msgId = msgIdString
                ownerFileId = selfId
                chatWith = sendTo
            }
            // msgInfo holds the JSON from buildMsgInfoStringForFile, and statusPreparing starts at
            // WAITING, which isReadyForChecking counts as ready.
            val messageEntity = MessageEntity(
                    msgId = msgIdString,
                    date = curTimeMs,
                    type = MessageType.FILE.ordinal,
                    msgInfo = buildMsgInfoStringForFile(file),
                    isIncoming = false,
                    statusDelivery = StatusDelivery.NOT_DELIVERED,
                    statusPreparing = StatusPreparing.WAITING,
            ).apply {
                sourcePreparing = filePath
                msgFrom = selfId
                msgTo = sendTo
                chatWith = sendTo
                // A message counts as a group message when the recipient id is a group id
                // according to IdUtils.
                isGroup = IdUtils.isGroupId(sendTo)
            }

            return Message(messageEntity, fileEntity)
        }

        /**
         * Builds an outgoing contact-card message from a phone contact. The contact is serialized
         * through ContactModel into msgInfo, and no file entity is attached.
         */
        fun fromMobileContact(
                contact: MobileContact,
                selfId: String,
                sendTo: String,
                nickname: String? = null,
        ): Message {
            // The id comes straight from the current clock, so 1234 ms gives "msgId1234".
            val curTimeMs = System.currentTimeMillis()
            val msgIdString = "msgId" + curTimeMs

            // This literal null has type Nothing?, which fits the FileEntity? parameter of the
            // constructor.
            val fileEntity = null

            val listOfPhones: ArrayList<ContactModel.PhoneNumbers> = arrayListOf()
            contact.phoneNumbers.forEach {
                // Every phone is added with the Lordedex flag false, while the contact itself is
                // marked as a Lordedex contact.
                val phone: ContactModel.PhoneNumbers = ContactModel.PhoneNumbers(false, it.phoneNumber, it.formattedPhoneNumber)
                listOfPhones.add(phone)
            }

            val contactModel = ContactModel(
                    firstName = contact.firstName,
                    lastName = contact.lastName,
                    phoneNumbers = listOfPhones,
                    nickName = nickname,
                    hasRealNumber = true,
            )

            // apply logs the JSON and then passes the same string on unchanged.
            val msgInfo = contactModel.toJson().apply { Logger.info("-> msgInfo: $this") }

            val messageEntity = MessageEntity(
                    msgId = msgIdString,
                    date = curTimeMs,
                    type = MessageType.CONTACT1.ordinal,
                    msgInfo = msgInfo,
                    isIncoming = false,
                    statusDelivery = StatusDelivery.NOT_DELIVERED,
                    statusPreparing = StatusPreparing.WAITING,
            ).apply {
                // There is no source path; the whole contact travels inside msgInfo.
                sourcePreparing = ""
                msgFrom = selfId
                msgTo = sendTo
                chatWith = sendTo
                isGroup = IdUtils.isGroupId(sendTo)
            }

            return Message(messageEntity, fileEntity)
        }

        /**
         * Builds an outgoing contact-card message from a stored profile, including its uid as
         * profileId.
         */
        fun fromProfile(
                profile: Profile,
                selfId: String,
                sendTo: String,
                nickname: String,
        ): Message {
            val curTimeMs = System.currentTimeMillis()
            val msgIdString = "msgId" + curTimeMs

            val fileEntity = null

            // Null here marks "not filled yet"; the branch below replaces it with an empty list
            // when the profile has no numbers.
            var listOfPhones: ArrayList<ContactModel.PhoneNumbers>? = null

            // A profile with numbers is marked as a Lordedex contact and its numbers are mapped. A
            // null or empty number list gives an empty phone list and false, so phonesList is
            // never null here.
            val isLordedexContact: Boolean = if (!profile.numberEntities.isNullOrEmpty()) {
                true
            } else {
                listOfPhones = arrayListOf()
                false
            }

            // This branch runs only when the profile has at least one number, so the mapped list
            // is non-empty.
            if (listOfPhones == null) {
                // Each number fills both the raw and the formatted field with its E.164 form, and
                // all of them share the profile's isLordedex flag.
                listOfPhones = profile.numberEntities?.map {
                    ContactModel.PhoneNumbers(
                            isLordedex = profile.profileEntity.isLordedex,
                            phoneNumber = it.numberE164,
                            formattedPhoneNumber = it.numberE164,
                    )
                }?.toCollection(ArrayList())
            }

            val contactModel = ContactModel(
                    firstName = profile.profileEntity.firstName,
                    lastName = profile.profileEntity.lastName,
                    phoneNumbers = listOfPhones,
                    profileId = profile.profileEntity.uid,
                    nickName = nickname,
                    hasRealNumber = isLordedexContact,
            )

            val msgInfo = contactModel.toJson().apply { Logger.info("-> msgInfo: $this") }

            val messageEntity = MessageEntity(
                    msgId = msgIdString,
                    date = curTimeMs,
                    type = MessageType.CONTACT1.ordinal,
                    msgInfo = msgInfo,
                    isIncoming = false,
                    statusDelivery = StatusDelivery.NOT_DELIVERED,
                    statusPreparing = StatusPreparing.WAITING,
            ).apply {
                sourcePreparing = ""
                msgFrom = selfId
                msgTo = sendTo
                chatWith = sendTo
                isGroup = IdUtils.isGroupId(sendTo)
            }

            return Message(messageEntity, fileEntity)
        }

        /**
         * Builds an incoming message from push data, or returns null when neither "jid" nor
         * "from_user" yields a chat id. The message is stored as DELIVERED and READY.
         */
        fun fromPushNotificationData(
                data: Map<String, String>,
                selfId: String,
        ): Message? {
            val currentTimeMillis: Long = System.currentTimeMillis()
            // A missing or non-numeric "time" such as "abc" falls back to the current clock.
            val timestamp: Long = data["time"]?.toLongOrNull() ?: currentTimeMillis

            // Without a "msgId" key the id is rebuilt from the timestamp, so time 1234 gives
            // "msgId1234".
            val msgId = data["msgId"] ?: ("msgId" + timestamp)
            val fromUser = JidUtils.normalize(data["from_user"])
            // An empty or absent "jid" falls back to the normalized sender, which makes one-to-one
            // chats use the sender as the chat id.
            val jid = data["jid"].let { if (it.isNullOrEmpty()) fromUser else it }

            if (jid.isNullOrEmpty()) {
                return null
            }

            val msgType: String? = data["msg_type"]
            val msg: String? = data["message_pinngleme"]

            // A TXT message whose text UniversalMessageParser accepts is promoted to UNIVERSAL;
            // every other case goes through MessageType.fromString with both the type and the
            // text.
            val messageType = if (MessageType.TXT.toString().equals(msgType, ignoreCase = true) &&
                    !msg.isNullOrBlank() && UniversalMessageParser.isSupportThatMessage(msg)
            ) {
                MessageType.UNIVERSAL
            } else {
                MessageType.fromString(msgType, msg)
            }

            val messageEntity = MessageEntity(
                    msgId = msgId,
                    date = timestamp,
                    messageText = msg,
                    type = messageType.ordinal,
                    isIncoming = true,
                    statusDelivery = StatusDelivery.DELIVERED,
                    statusPreparing = StatusPreparing.READY,
                    isGroup = IdUtils.isGroupId(jid),
                    isDeleted = false,
            ).apply {
                msgFrom = fromUser
                msgTo = selfId
                chatWith = jid
                tsDelivery = timestamp
                tsPreparing = currentTimeMillis
                // Service messages store the sender in msgInfo; all other messages keep the
                // msgInfo value the entity already has.
                msgInfo = when {
                    this.isServiceMessage() -> {
                        fromUser
                    }
                    else -> {
                        msgInfo
                    }
                }
            }
            // The file part is derived from the finished message entity, so it has to come after
            // the apply block above.
            val fileEntity = getFileEntityFromMessageEntity(messageEntity)
            val gifEntity: GifEntity? = when (messageType) {
                // For GIFs the gif entity is parsed from the message text together with the id and
                // msgInfo.
                MessageType.GIF -> GifEntity.fromJsonString(msg, msgId, messageEntity.msgInfo)
                else -> null
            }
            return Message(messageEntity, fileEntity, gifEntity)
        }

        /**
         * Converts a server group message into a message whose chat is always the given groupId.
         * Room-call service types return null, so callers must handle a skipped message.
         */
        fun fromServerGroupMessage(
                serverMessage: ServerMessage,
                groupId: String,
                selfId: String,
        ): Message? {
            if (!typeIsOk(serverMessage.msgType)) {
                Logger.info("fromServerGroupMessage() type SKIPPED (from conf call)")
                return null
            }
            val fileEntity = FileEntity.fromMessageType(serverMessage)

            val messageType = MessageType.fromString(serverMessage.msgType, serverMessage.msg)

            // The date comes from time, then from the digits after "msgId", then 0. So "msgId1234"
            // gives 1234, and "abc" with no time gives 0.
            val messageEntity = MessageEntity(
                    msgId = serverMessage.msgId,
                    date = serverMessage.time
                            ?: serverMessage.msgId.replace("msgId", "").toLongOrNull()
                            ?: 0L,
                    messageText = serverMessage.msg ?: "",
                    msgInfo = serverMessage.getMsgInfoByMessageType() ?: "",
                    type = messageType.ordinal,
                    statusPreparing = StatusPreparing.READY,
                    isEdited = (serverMessage.edited == 1),
            ).apply {
                chatWith = groupId
                msgFrom = JidUtils.normalize(serverMessage.getFrom())
                msgTo = JidUtils.normalize(serverMessage.getTo())
                // This compares the raw from value, not the normalized one, with selfId.
                isIncoming = serverMessage.getFrom() != selfId
                msgIdToRemove = serverMessage.rel ?: ""
                date = serverMessage.time
                        ?: serverMessage.msgId.replace("msgId", "").toLongOrNull()
                                ?: 0L
                statusDelivery = StatusDelivery.DELIVERED
                val currentTimeMillis = System.currentTimeMillis()
                // Delivery and preparing timestamps record when the message was converted, not
                // when it was sent.
                tsDelivery = currentTimeMillis
                tsPreparing = currentTimeMillis
                isGroup = IdUtils.isGroupId(groupId)
                msgIdToReply = serverMessage.repId
            }
            val gifEntity: GifEntity? = when (messageType) {
                MessageType.GIF -> GifEntity.fromServerMessage(serverMessage)
                else -> null
            }
            return Message(messageEntity, fileEntity, gifEntity)
        }

        fun fromStickerEntity(
                stickerEntity: StickerEntity,
                selfId: String,
                sendTo: String,
        ): Message {
            val curTimeMs = System.currentTimeMillis()
            val msgIdString = "msgId" + curTimeMs

            val fileEntity = null
            val messageEntity = MessageEntity(
                    msgId = msgIdString,
                    date = curTimeMs,
                    messageText = null,
                    type = MessageType.STICKER.ordinal,
                    msgInfo = stickerEntity.oldId,
                    isIncoming = false,
                    statusDelivery = StatusDelivery.NOT_DELIVERED,
                    statusPreparing = StatusPreparing.WAITING,
            ).apply {
                msgFrom = selfId
                msgTo = sendTo
                chatWith = sendTo
                isGroup = IdUtils.isGroupId(sendTo)
            }

            return Message(messageEntity, fileEntity)
        }

        fun fromVoiceFileUri(
                fileNameString: String,
                file: File,
                selfId: String,
                sendTo: String,
                replySourceMessageId: String?,
        ): Message {
            val curTimeMs = System.currentTimeMillis()
            val msgIdString = "msgId" + curTimeMs

            val fileEntity = FileEntity(
                    "",
                    FileType.AUDIO.type,
            ).apply {
                this.fileName = fileNameString
                this.fileSize = file.length()
                fileLocalPath = file.absolutePath
                this.ownerFileId = selfId
                this.chatWith = sendTo
                this.isDownloaded = true
                msgType = MessageType.VOICE.ordinal
                tsCreation = curTimeMs
                canBeRemoved = true
                msgId = msgIdString
            }
            val messageEntity = MessageEntity(
                    msgId = msgIdString,
                    date = curTimeMs,
                    type = MessageType.VOICE.ordinal,
                    msgInfo = file.name,
                    isIncoming = false,
                    statusDelivery = StatusDelivery.NOT_DELIVERED,
                    statusPreparing = StatusPreparing.WAITING,
            ).apply {
                sourcePreparing = file.absolutePath
                msgFrom = selfId
                msgTo = sendTo
                chatWith = sendTo
                isGroup = IdUtils.isGroupId(sendTo)

                if (!replySourceMessageId.isNullOrEmpty()) {
                    msgIdToReply = replySourceMessageId
                }
            }

            return Message(messageEntity, fileEntity)
        }

        /**
         * Converts an XMPP group message by splitting its from value on "/". Unlike the other
         * server paths it marks notified as false and never returns null.
         */
        fun fromXmppServerGroupMessage(
                serverMessage: ServerMessage,
                selfId: String,
        ): Message {
            val fileEntity = FileEntity.fromMessageType(serverMessage)
            val messageType = MessageType.fromString(serverMessage.msgType, serverMessage.msg)
            val messageEntity = MessageEntity(
                    msgId = serverMessage.msgId,
                    type = messageType.ordinal,
                    statusPreparing = StatusPreparing.READY,
                    isEdited = (serverMessage.edited == 1),
            ).apply {
                // Element 1 of from is read as the chat id and recipient, and element 0 as the
                // sender; a value without "/" has only element 0, which then stands for both.
                chatWith = serverMessage.getChatWithForGroup().let { it.getOrNull(1) ?: it[0] }
                messageText = serverMessage.msg ?: ""
                // When time is null, the digits after "msgId" are used, else the current clock.
                date = serverMessage.time ?: serverMessage.msgId.replace("msgId", "").toLongOrNull()
                        ?: System.currentTimeMillis()
                msgTo = chatWith
                msgFrom = serverMessage.getChatWithForGroup()[0]
                // The server's seen flag decides between SEEN and DELIVERED.
                statusDelivery = if (serverMessage.isSeen) StatusDelivery.SEEN else StatusDelivery.DELIVERED
                // The message counts as outgoing only when the part before the first "/" equals
                // selfId exactly.
                isIncoming = serverMessage.getChatWithForGroup()[0] != selfId
                // A value without "/" is not a group message.
                isGroup = if (serverMessage.getChatWithForGroup().size > 1) {
                    IdUtils.isGroupId(serverMessage.getChatWithForGroup()[1])
                } else {
                    false
                }
                msgIdToRemove = serverMessage.rel ?: ""
                msgIdToReply = serverMessage.repId
                // For CHANGE_ROOM in a group this stores the part before the "/" of from instead
                // of the server msgInfo.
                msgInfo = serverMessage.getMsgInfoByMessageType()
                notified = false
            }.apply { Logger.debug("-> return: \nmessage: $this \nfile: $fileEntity") }

            val gifEntity: GifEntity? = when (messageType) {
                MessageType.GIF -> GifEntity.fromServerMessage(serverMessage)
                else -> null
            }

            return Message(messageEntity, fileEntity, gifEntity)
        }

        /**
         * Only CHANGE_ROOM messages in a group are treated differently: for from "a/b" this
         * returns "a". All other cases return the server msgInfo, which may be null.
         */
        fun ServerMessage.getMsgInfoByMessageType(): String? {
            return when (MessageType.fromString(msgType)) {
                MessageType.CHANGE_ROOM -> if (isGroup()) this.getChatWithForGroup()[0] else this.msgInfo
                else -> this.msgInfo
            }
        }

        /**
         * Resolves a display name for service texts, falling back to the localized unknown-user
         * string when the id is blank or the map has no usable name.
         */
        fun getUserNameById(
                context: Context,
                userId: String?,
                membersMap: Map<String, String>?,
        ): String {
            val unknownUser = context.getString(R.string.service_message_user)

            if (userId.isNullOrBlank()) return unknownUser
            val member = getMemberFromMap(userId, membersMap)
            return if (member.isNullOrBlank()) unknownUser else member
        }

        /**
         * Converts a one-to-one or group ServerMessage, taking the chat id from
         * getConversationIdFromMessage. It fills in like counts and marks the message as notified.
         */
        fun ServerMessage.toMessage(
                selfId: String,
        ): Message {
            val fileEntity: FileEntity? = FileEntity.fromMessageType(this)

            val messageType = MessageType.fromString(this.msgType, this.msg).apply { Logger.debug(" -> $this") }

            val messageEntity = MessageEntity(
                    msgId = this.msgId,
                    type = messageType.ordinal,
                    statusPreparing = StatusPreparing.READY,
                    isEdited = (this.edited == 1),
            ).apply {
                chatWith = this@toMessage.getConversationIdFromMessage(selfId)
                messageText = this@toMessage.msg ?: ""
                val currentTimeMillis = System.currentTimeMillis()
                // When time is null, the digits after "msgId" are parsed, and any parse error such
                // as "msgIdabc" falls back to the current clock.
                date = this@toMessage.time ?: try {
                    msgId.replace("msgId", "").toLong()
                } catch (e: Exception) {
                    currentTimeMillis
                }
                msgTo = JidUtils.normalize(this@toMessage.getTo())
                msgFrom = JidUtils.normalize(this@toMessage.getFrom())
                // Both sides are normalized, so differing raw forms of the same user id still
                // count as outgoing.
                isIncoming = JidUtils.normalize(this@toMessage.getFrom()) != JidUtils.normalize(selfId)
                isGroup = this@toMessage.getConversationIdFromMessage(selfId).run { IdUtils.isGroupId(this) }
                // rel of the new entity itself
                msgIdToRemove = rel ?: ""
                msgInfo = this@toMessage.getMsgInfoByMessageType() ?: ""
                // tsDelivery prefers the server's update timestamp over the conversion time.
                tsDelivery = this@toMessage.updateTs ?: currentTimeMillis
                tsPreparing = currentTimeMillis
                notified = true
                msgIdToReply = this@toMessage.repId
                // A missing like state becomes the NONE ordinal, and missing like or dislike
                // counts become that same ordinal as a Long.
                likeState = this@toMessage.currentLikeState?.toInt() ?: LikeState.NONE.ordinal
                likes = this@toMessage.likes ?: LikeState.NONE.ordinal.toLong()
                dislikes = this@toMessage.dislikes ?: LikeState.NONE.ordinal.toLong()
                statusDelivery = if (this@toMessage.isSeen) StatusDelivery.SEEN else StatusDelivery.DELIVERED
            }

            val gifEntity: GifEntity? = when (messageType) {
                // Only GIF messages get a gif entity, built from this server message.
                MessageType.GIF -> GifEntity.fromServerMessage(this)
                else -> null
            }

            return Message(messageEntity, fileEntity, gifEntity)
        }
    }
}
