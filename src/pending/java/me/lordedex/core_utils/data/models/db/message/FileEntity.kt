/*
 * Turns chat messages into FileEntity attachment records, either from a stored MessageEntity or
 * from a ServerMessage. Each source has a dispatcher that picks a per-kind builder from the
 * MessageType. The builders fill the same message fields, and all of them derive the owner through
 * getOwnerFileId. A location entry is built as an image, then its preview is replaced. The
 * companion also holds checks for whether a video can be played and whether a local path points at
 * a usable file.
 */
package me.lordedex.core_utils.data.models.db.message

import android.text.TextUtils
import com.google.gson.Gson
import common.app.util.AppPrefixHelper
import common.app.util.BundleFormatter
import me.lordedex.core_utils.data.models.server.ServerMessage
import q.a.a
import java.io.File
import java.util.Locale

data class FileEntity(
    var fileId: String,
    val fileType: String = "",
    var fileName: String = "",
    var fileSize: Long = 0L,
    var msgId: String = "",
    var ownerFileId: String = "",
    var fileRemotePath: String? = "",
    var fileLocalPath: String? = "",
    var previewBase64: String? = "",
    var isDownloaded: Boolean = false,
    var chatWith: String = "",
    var msgType: Int = 0,
    var tsCreation: Long = 0L,
    var canBeRemoved: Boolean = false,
) {
    // Files of personal ("pid") or group ("gid") chats are grouped by chat, others by owner
    fun getBucketID(): String {
        // Matching ignores case, so a chatWith of "PID…" or "gid…" becomes the bucket. Empty or
        // other values fall back to ownerFileId. For example, chatWith "" gives ownerFileId.
        return if (chatWith.isEmpty() || !(chatWith.startsWith("pid", true) || chatWith.startsWith("gid", true)))
            ownerFileId
        else {
            chatWith
        }
    }

    fun isFileIdUrl(): Boolean {
        // The prefix check also accepts "https" IDs, since they start with "http".
        return fileId.startsWith("http")
    }

    override fun toString(): String {
        return "FileEntity(" +
                "fileId='$fileId', " +
                "fileType='$fileType', " +
                "fileName='$fileName', " +
                "fileSize=$fileSize, " +
                "msgId='$msgId', " +
                "ownerFileId='$ownerFileId', " +
                "fileRemotePath=$fileRemotePath, " +
                "fileLocalPath=$fileLocalPath, " +
                "previewBase64=${previewBase64?.let { BundleFormatter.format(it) }}, " +
                "isDownloaded=$isDownloaded, " +
                "chatWith='$chatWith', " +
                "msgType=$msgType, " +
                "tsCreation=$tsCreation, " +
                "canBeRemoved=$canBeRemoved" +
                ")"
    }

    companion object {

        /**
         * The avatar's ownerFileId equals its fileId and chatWith stays empty, so getBucketID
         * returns the fileId itself.
         */
        fun fromLocalAvatarPath(fileId: String, avatarLocalPath: String, latestTimestamp: Long): FileEntity {
            val file = File(avatarLocalPath)
            return FileEntity(
                fileId = fileId,
                fileType = FileType.IMAGE.type,
                ownerFileId = fileId,
            ).apply {
                // The timestamp stands in for msgId here, written as a decimal string.
                msgId = latestTimestamp.toString()
                fileLocalPath = avatarLocalPath
                fileName = file.name
                // File.length() returns 0 when the file is missing, so a bad path gives fileSize 0
                // rather than an error.
                fileSize = file.length()
                isDownloaded = true
            }
        }

        fun fromMessageEntity(message: MessageEntity): FileEntity? {
            // The stored type is an ordinal, which the server-side builders write as
            // MessageType.ordinal. Any kind without a builder is logged and yields null.
            return when (MessageType.fromOrdinal(message.type)) {
                MessageType.FILE -> createFileType(message)
                MessageType.LOCATION -> createLocationType(message)
                MessageType.IMAGE -> createImageType(message)
                MessageType.VOICE -> createVoiceType(message)
                MessageType.STREAM_FILE, MessageType.VIDEO, MessageType.STREAM -> createVideoType(message)
                else -> {
                    a.k("-> File not found in message, msgType: ${message.type}")
                    null
                }
            }
        }

        private fun createVideoType(message: MessageEntity): FileEntity {
            return FileEntity(
                fileId = "",
                fileType = FileType.VIDEO.type
            ).apply {
                msgId = message.msgId
                // The whole msgInfo becomes the preview, and an absent msgInfo is stored as "".
                previewBase64 = message.msgInfo ?: ""
                ownerFileId = getOwnerFileId(message.msgFrom)
                chatWith = message.chatWith
                msgType = message.type
                tsCreation = message.date
            }
        }

        private fun createFileType(message: MessageEntity): FileEntity? {
            a.a("-> args: serverMessage: $message")
            return try {
                // msgInfo must be JSON that Gson can map onto FileEntity. Gson fills fields by
                // reflection, so values absent from the JSON do not get the Kotlin defaults.
                val fileEntity = Gson().fromJson(message.msgInfo, FileEntity::class.java)
                return fileEntity.apply {
                    msgId = message.msgId
                    // Stored file messages drop the remote path and fileId, unlike the server
                    // variant, which keeps the server's fileId.
                    fileRemotePath = null
                    fileId = ""
                    ownerFileId = getOwnerFileId(message.msgFrom)
                    chatWith = message.chatWith
                    msgType = message.type
                    tsCreation = message.date
                }
            } catch (e: Exception) {
                // Any failure while parsing or applying fields makes this kind yield null. Unlike
                // the server variant, nothing is logged.
                null
            }
        }

        private fun createLocationType(message: MessageEntity): FileEntity {
            a.a("-> args: serverMessage: $message")
            // The image builder sets all the message fields, and only the preview is replaced
            // below.
            val locationFile = createImageType(message)
            // The preview is the third '*'-separated part of the message info
            val previewBase64 = message.msgInfo?.let {
                val infoParts = it.split("*")
                // With "a*b*c", the preview becomes "c" after trimming. Two or four parts, or a
                // null msgInfo, give an empty preview.
                if (infoParts.size == 3) {
                    infoParts[2].trim()
                } else ""
            } ?: ""
            locationFile.previewBase64 = previewBase64
            return locationFile
        }

        private fun createImageType(message: MessageEntity): FileEntity {
            a.a("-> args: serverMessage: $message")
            return FileEntity(
                fileId = "",
                fileType = FileType.IMAGE.type
            ).apply {
                msgId = message.msgId
                previewBase64 = message.msgInfo ?: ""
                ownerFileId = getOwnerFileId(message.msgFrom)
                chatWith = message.chatWith
                tsCreation = message.date
                msgType = message.type
            }
        }

        private fun createVoiceType(message: MessageEntity): FileEntity {
            a.a("-> args: serverMessage: $message")
            return FileEntity(
                fileId = "",
                fileType = FileType.AUDIO.type
            ).apply {
                fileSize = 0
                msgId = message.msgId
                previewBase64 = message.msgInfo ?: ""
                ownerFileId = getOwnerFileId(message.msgFrom)
                chatWith = message.chatWith
                tsCreation = message.date
                msgType = message.type
            }
        }

        fun fromMessageType(serverMessage: ServerMessage): FileEntity? {
            a.i("-> args: type: ${serverMessage.msgType}")
            // Uppercasing with Locale.US keeps the type text the same whatever the device language
            // is. The msg text is passed too, because fromString takes both.
            return when (MessageType.fromString(serverMessage.msgType?.uppercase(Locale.US), serverMessage.msg)) {
                MessageType.FILE -> createFileType(serverMessage)
                MessageType.LOCATION -> createLocationType(serverMessage)
                MessageType.IMAGE -> createImageType(serverMessage)
                MessageType.VOICE -> createVoiceType(serverMessage)
                MessageType.STREAM_FILE, MessageType.VIDEO, MessageType.STREAM -> createVideoType(serverMessage)
                else -> {
                    a.i("-> File not found in message, msgType: ${serverMessage.msgType}")
                    null
                }
            }
        }

        private fun createFileType(serverMessage: ServerMessage): FileEntity? {
            a.a("-> args: serverMessage: $serverMessage")
            return try {
                val fileEntity = Gson().fromJson(serverMessage.msgInfo, FileEntity::class.java)
                return fileEntity.apply {
                    msgId = serverMessage.msgId
                    // A missing server fileId is stored as "".
                    fileId = serverMessage.fileId ?: ""
                    ownerFileId = getOwnerFileId(serverMessage.from)
                    // The chat field wins when present; otherwise the recipient is used. Either
                    // way, it goes through AppPrefixHelper.extractId.
                    chatWith = serverMessage.chat?.let { AppPrefixHelper.extractId(it) }
                        ?: AppPrefixHelper.extractId(serverMessage.to)

                    // The type is stored as an ordinal so it can be read back with
                    // MessageType.fromOrdinal.
                    msgType = MessageType.fromString(serverMessage.msgType?.uppercase(Locale.US), serverMessage.msg).ordinal
                    // A missing server time gives tsCreation 0.
                    tsCreation = serverMessage.time ?: 0
                }
            } catch (e: Exception) {
                // Malformed msgInfo is logged with the whole server message and yields null, so
                // callers must handle a missing entry.
                a.e(e, "-> create file entity failed [${e.message}] for:\n$serverMessage")
                null
            }
        }

        private fun createLocationType(serverMessage: ServerMessage): FileEntity {
            a.a("-> args: serverMessage: $serverMessage")
            val locationFile = createImageType(serverMessage)
            // The preview is the third '*'-separated part of the message info
            val previewBase64 = serverMessage.msgInfo?.let {
                val infoParts = it.split("*")
                if (infoParts.size == 3) {
                    infoParts[2].trim()
                } else ""
            } ?: ""
            locationFile.previewBase64 = previewBase64
            return locationFile
        }

        private fun createImageType(serverMessage: ServerMessage): FileEntity {
            a.i("-> args: serverMessage: $serverMessage")
            return FileEntity(
                fileId = if (serverMessage.fileId.isNullOrEmpty()) "" else serverMessage.fileId!!,
                fileType = FileType.IMAGE.type
            ).apply {
                msgId = serverMessage.msgId
                previewBase64 = serverMessage.msgInfo ?: ""
                ownerFileId = getOwnerFileId(serverMessage.from)
                chatWith = serverMessage.chat?.let { AppPrefixHelper.extractId(it) }
                    ?: AppPrefixHelper.extractId(serverMessage.to)
                tsCreation = serverMessage.time ?: 0
                msgType = MessageType.fromString(serverMessage.msgType?.uppercase(Locale.US), serverMessage.msg).ordinal
            }
        }

        private fun createVideoType(serverMessage: ServerMessage): FileEntity {
            return FileEntity(
                fileId = serverMessage.fileId ?: "",
                fileType = FileType.VIDEO.type
            ).apply {
                msgId = serverMessage.msgId
                previewBase64 = serverMessage.msgInfo ?: ""
                ownerFileId = getOwnerFileId(serverMessage.from)
                chatWith = serverMessage.chat?.let { AppPrefixHelper.extractId(it) }
                    ?: AppPrefixHelper.extractId(serverMessage.to)
                msgType = MessageType.fromString(serverMessage.msgType?.uppercase(Locale.US), serverMessage.msg).ordinal
                tsCreation = serverMessage.time ?: 0

                // The log uses this entity's toString, so the preview appears through
                // BundleFormatter there.
                a.i("-> mapping:\n" +
                        "serverMessage: $serverMessage\n" +
                        "result: $this")
            }
        }

        private fun createVoiceType(serverMessage: ServerMessage): FileEntity {
            a.a("-> args: serverMessage: $serverMessage")
            // For voice, the message text is used as the file name.
            return FileEntity(
                fileId = serverMessage.fileId ?: "",
                fileType = FileType.AUDIO.type,
                fileName = serverMessage.msg ?: "",
            ).apply {
                // The size arrives as text. For example, "2048" gives 2048, while null or
                // non-numeric text such as "abc" gives 0.
                fileSize = serverMessage.fileSize?.toLongOrNull() ?: 0
                msgId = serverMessage.msgId
                previewBase64 = serverMessage.msgInfo ?: ""
                ownerFileId = getOwnerFileId(serverMessage.from)
                chatWith = serverMessage.chat?.let { AppPrefixHelper.extractId(it) }
                    ?: AppPrefixHelper.extractId(serverMessage.to)
                tsCreation = serverMessage.time ?: 0
                msgType = MessageType.fromString(serverMessage.msgType?.uppercase(Locale.US), serverMessage.msg).ordinal
            }
        }

        // Conversation IDs carry the owner's ID after a '/' or '-' separator
        private fun getOwnerFileId(profileId: String) = when {
            // Only pid or gid IDs are split. "/" is tried first, then "-", and the second piece is
            // taken even when there are more. For "x/y/z", extractId("y") is used.
            AppPrefixHelper.isPid(profileId) || AppPrefixHelper.isGid(profileId) -> {
                val conversations = profileId.split("/")
                if (conversations.size > 1) {
                    AppPrefixHelper.extractId(conversations[1])
                } else {
                    val conversationIDs = profileId.split("-")
                    if (conversationIDs.size > 1) {
                        AppPrefixHelper.extractId(conversationIDs[1])
                    } else {
                        a.a("-> splitting conversation ID failed for: $profileId")
                        // With no separator, the whole ID is passed to extractId after logging.
                        AppPrefixHelper.extractId(profileId)
                    }
                }
            }
            else -> AppPrefixHelper.extractId(profileId)
        }

        fun String.isValid(): Boolean {
            // With the ||, any non-empty string passes, digit-only ones included. The empty string
            // fails, because TextUtils treats it as both empty and digits-only.
            return !TextUtils.isDigitsOnly(this) || !TextUtils.isEmpty(this)
        }

        fun FileEntity.isVideoValid(prepareStatus: Int): Boolean {
            // Any fileId that passes isValid settles it at once, and the remote path and status
            // are then not checked.
            if (fileId.isValid()) return true
            // A null remote path counts as not remote, because the safe call yields null, which is
            // not equal to true.
            val isRemoteUrl = fileRemotePath?.startsWith("http") == true
            // The prepare status is an ordinal of StatusPreparing, and only READY counts.
            val isReady = StatusPreparing.fromOrdinal(prepareStatus) == StatusPreparing.READY
            val isReadyToPlay =
                !fileRemotePath.isNullOrEmpty()
                        && isRemoteUrl
                        && isReady
            return isReadyToPlay
        }

        fun toValidLocalPath(localPath: String?): String? {
            // A path counts as valid only when it is absolute (starts with "/"), exists, and has a
            // length above zero. For example, "/data/x.jpg" with 0 bytes gives null.
            return if (localPath?.startsWith("/") == true && File(localPath).exists()
                && File(localPath).length() > 0
            ) {
                localPath
            } else {
                if (localPath != null && !localPath.startsWith("pid"))
                    a.k("-> Local path start with pid, path = ${BundleFormatter.format(localPath)}")
                null
            }
        }
    }
}
