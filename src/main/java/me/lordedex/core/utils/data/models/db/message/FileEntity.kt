/*
 * Builds FileEntity records for the media attached to a message, from either a stored
 * MessageEntity or an incoming ServerMessage, and moves them between Android components as a
 * Parcelable. Each source has a public entry point that resolves a MessageType and hands off to a
 * per-kind create function. Those functions share getOwnerFileId to reduce the sender ID, and
 * getLocationPreviewFomMsgInfo to pull a preview out of location text. File-kind messages parse
 * their msgInfo JSON with a Moshi adapter, then overwrite identity fields from the message.
 * writeToParcel and CREATOR must handle the fourteen fields in the same order.
 */
package me.lordedex.core.utils.data.models.db.message

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import utils.secure
import logging.Logger
import me.lordedex.core.utils.data.models.server.ServerMessage
import me.lordedex.core.utils.data.location.ServerLocationParser
import utils.JidUtils
import media.MediaUrlUtils
import java.io.File
import java.util.Locale

/**
 * The Moshi adapter generated here is the one both createFileType functions use, and the
 * constructor defaults fill any field missing from the JSON.
 */
@JsonClass(generateAdapter = true)
data class FileEntity(
        var fileId: String = "",
        /** @see FileType */
        var fileType: String = "",
        var fileName: String = "",
        var fileSize: Long = 0,
        var msgId: String = "",
        var ownerFileId: String = "",
        var fileRemotePath: String? = "",
        var fileLocalPath: String? = "",
        var previewBase64: String? = "",
        var isDownloaded: Boolean = false,
        var chatWith: String = "",
        var msgType: Int = 0,
        var tsCreation: Long = 0,
        var canBeRemoved: Boolean = false
      ) : Parcelable {
  companion object {

    /**
     * msgId holds the profile ID as text, and ownerFileId repeats fileId. The name and size are
     * read from disk at call time, and File.length() gives 0 for a missing file.
     */
    fun fromLocalAvatarPath(fileId: String, avatarLocalPath: String, profileId: Long): FileEntity {
      val file = File(avatarLocalPath)
      return FileEntity(
          fileId = fileId,
          fileType = FileType.IMAGE.type,
          ownerFileId = fileId,
          msgId = profileId.toString(),
          fileLocalPath = avatarLocalPath,
          isDownloaded = true,
          fileName = file.name,
          fileSize = file.length()
                       )
    }

    /**
     * The three video-like kinds share one builder. Every kind not listed is logged and yields
     * null, so callers must handle the absent case.
     */
    fun fromMessageEntity(message: MessageEntity): FileEntity? =
        when (MessageType.fromOrdinal(message.type)) {
          MessageType.STREAM, MessageType.STREAM_FILE, MessageType.VIDEO -> createVideoType(message)
          MessageType.IMAGE -> createImageType(message)
          MessageType.VOICE -> createVoiceType(message)
          MessageType.FILE -> createFileType(message)
          MessageType.LOCATION -> createLocationType(message)
          else -> {
            Logger.w("-> File not found in message, msgType: ${message.type}")
            null
          }
        }

    /**
     * Starts from the image record, then replaces the raw msgInfo preview with the preview
     * extracted from the location text.
     */
    private fun createLocationType(messageEntity: MessageEntity): FileEntity =
        createImageType(messageEntity).apply {
          previewBase64 = getLocationPreviewFomMsgInfo(messageEntity.msgInfo)
        }

    /**
     * fileId stays empty, and previewBase64 keeps msgInfo verbatim, with null turned into "".
     */
    private fun createImageType(messageEntity: MessageEntity): FileEntity {
      Logger.d("-> args: serverMessage: $messageEntity")
      return FileEntity(
          fileId = "",
          fileType = FileType.IMAGE.type,
          msgId = messageEntity.msgId,
          previewBase64 = messageEntity.msgInfo ?: "",
          ownerFileId = getOwnerFileId(messageEntity.msgFrom),
          chatWith = messageEntity.chatWith,
          tsCreation = messageEntity.date,
          msgType = messageEntity.type
                       )
    }

    /**
     * Same mapping as the image case apart from the VIDEO type, and it writes no log line.
     */
    private fun createVideoType(messageEntity: MessageEntity): FileEntity =
        FileEntity(
            fileId = "",
            fileType = FileType.VIDEO.type,
            msgId = messageEntity.msgId,
            previewBase64 = messageEntity.msgInfo ?: "",
            ownerFileId = getOwnerFileId(messageEntity.msgFrom),
            chatWith = messageEntity.chatWith,
            msgType = messageEntity.type,
            tsCreation = messageEntity.date
                       )

    private fun createVoiceType(messageEntity: MessageEntity): FileEntity {
      Logger.d("-> args: serverMessage: $messageEntity")
      return FileEntity(
          fileId = "",
          fileType = FileType.AUDIO.type,
          fileSize = 0,
          msgId = messageEntity.msgId,
          previewBase64 = messageEntity.msgInfo ?: "",
          ownerFileId = getOwnerFileId(messageEntity.msgFrom),
          chatWith = messageEntity.chatWith,
          tsCreation = messageEntity.date,
          msgType = messageEntity.type
                       )
    }

    /**
     * msgInfo is expected to hold a serialized FileEntity. A null msgInfo, a null parse result or
     * any exception all return null.
     */
    private fun createFileType(message: MessageEntity): FileEntity? {
      Logger.d("-> args: serverMessage: $message")
      try {
        val json = message.msgInfo ?: return null

        val moshi = Moshi.Builder().build()
        val adapter = moshi.adapter(FileEntity::class.java)

        val entity = adapter.fromJson(json) ?: return null

        entity.apply {
          // Strips directory components, so "a/b/report.pdf" becomes "report.pdf".
          fileName = File(fileName).name
          msgId = message.msgId
          // Remote path and fileId from the JSON are discarded. Only descriptive fields such as
          // type, size and name survive from it.
          fileRemotePath = null
          fileId = ""
          ownerFileId = getOwnerFileId(message.msgFrom)
          chatWith = message.chatWith
          msgType = message.type
          tsCreation = message.date
        }

        return entity
      } catch (ignore: Exception) {
        // file info that can't be parsed yields no entity
        return null
      }
    }

    /**
     * The type is uppercased with Locale.US so the device locale can't change the letters before
     * matching. The message text is passed along to fromString as well.
     */
    fun fromMessageType(serverMessage: ServerMessage): FileEntity? {
      Logger.i("-> args: type: ${serverMessage.msgType}")
      return with(MessageType.fromString(serverMessage.msgType?.uppercase(Locale.US), serverMessage.msg)) {
        when (this) {
          MessageType.STREAM, MessageType.STREAM_FILE, MessageType.VIDEO -> createVideoType(serverMessage)
          MessageType.LOCATION -> createLocationType(serverMessage)
          MessageType.IMAGE -> createImageType(serverMessage)
          MessageType.VOICE -> createVoiceType(serverMessage)
          MessageType.FILE -> createFileType(serverMessage)
          else -> {
            Logger.i("-> File not found in message, msgType: ${serverMessage.msgType}")
            null
          }
        }
      }
    }

    private fun createLocationType(serverMessage: ServerMessage): FileEntity =
        createImageType(serverMessage).apply {
          previewBase64 = getLocationPreviewFomMsgInfo(serverMessage.msgInfo)
        }

    /**
     * Unlike the MessageEntity path, chatWith here is derived from the sender, the same value as
     * ownerFileId.
     */
    private fun createImageType(serverMessage: ServerMessage): FileEntity {
      Logger.i("-> createImageType, serverMessage: $serverMessage")
      val imageType = FileType.IMAGE.type

      val fileId = serverMessage.fileId

      val fileEntity = FileEntity(
          fileId = if (fileId.isNullOrEmpty()) "" else fileId,
          fileType = imageType
                                 )
      fileEntity.apply {
        msgId = serverMessage.msgId
        previewBase64 = serverMessage.msgInfo ?: ""
        ownerFileId = getOwnerFileId(serverMessage.getFrom())
        chatWith = getOwnerFileId(serverMessage.getFrom())
        tsCreation = serverMessage.time ?: 0
        msgType = MessageType.fromString(serverMessage.msgType?.uppercase(Locale.US), serverMessage.msg).ordinal
        // this.fileId is needed because the local val fileId would otherwise shadow the entity's
        // field. The remote path is built from the already normalized value, which is "" when the
        // server sent none.
        fileRemotePath = MediaUrlUtils.buildRemotePath(this.fileId)
      }

      return fileEntity
    }

    /**
     * fileName is fileId, a dot, then FileType.VIDEO.type. With a null fileId the name starts with
     * the dot.
     */
    private fun createVideoType(serverMessage: ServerMessage): FileEntity {
      val videoType = FileType.VIDEO.type
      val fileId = serverMessage.fileId ?: ""

      val fileEntity = FileEntity(
          fileId = fileId,
          fileType = videoType,
          fileName = "${fileId}.${videoType}"
                                 )

      fileEntity.apply {
        msgId = serverMessage.msgId
        previewBase64 = serverMessage.msgInfo ?: ""
        ownerFileId = getOwnerFileId(serverMessage.getFrom())
        chatWith = getOwnerFileId(serverMessage.getFrom())
        msgType = MessageType.fromString(serverMessage.msgType?.uppercase(Locale.US), serverMessage.msg).ordinal
        tsCreation = serverMessage.time ?: 0
      }

      Logger.i("-> mapping:\nserverMessage: $serverMessage\nresult: $fileEntity")

      return fileEntity
    }

    /**
     * The message text becomes the file name. fileSize parses the server string: "2048" gives
     * 2048, while a non-numeric string or null gives 0.
     */
    private fun createVoiceType(serverMessage: ServerMessage): FileEntity {
      Logger.d("-> args: serverMessage: $serverMessage")
      val voiceType = FileType.AUDIO.type

      val fileEntity = FileEntity(
          fileId = serverMessage.fileId ?: "",
          fileType = voiceType,
          fileName = serverMessage.msg ?: "")
      fileEntity.apply {
        fileSize = serverMessage.fileSize?.toLongOrNull() ?: 0
        msgId = serverMessage.msgId
        previewBase64 = serverMessage.msgInfo ?: ""
        ownerFileId = getOwnerFileId(serverMessage.getFrom())
        chatWith = getOwnerFileId(serverMessage.getFrom())
        tsCreation = serverMessage.time ?: 0
        msgType = MessageType.fromString(serverMessage.msgType?.uppercase(Locale.US), serverMessage.msg).ordinal
      }

      return fileEntity
    }

    /**
     * Lenient parsing tolerates loosely formed JSON. Local-state fields are reset so a server copy
     * always starts undownloaded and not removable, and fileId comes from the message rather than
     * the JSON.
     */
    private fun createFileType(serverMessage: ServerMessage): FileEntity? {
      Logger.d("-> args: serverMessage: $serverMessage")
      try {
        val json = serverMessage.msgInfo ?: return null
        val moshi = Moshi.Builder().build()
        val adapter = moshi.adapter(FileEntity::class.java)

        return adapter.lenient().fromJson(json)?.apply {
          fileName = File(fileName).name
          fileLocalPath = ""
          isDownloaded = false
          canBeRemoved = false
          msgId = serverMessage.msgId
          fileId = serverMessage.fileId ?: ""
          ownerFileId = getOwnerFileId(serverMessage.getFrom())
          chatWith = getOwnerFileId(serverMessage.getFrom())
          msgType = MessageType.fromString(serverMessage.msgType?.uppercase(Locale.US), serverMessage.msg).ordinal
          tsCreation = serverMessage.time ?: 0
        }
      } catch (e: Exception) {
        Logger.e(e, "-> create file entity failed [${e.message}] for:\n$serverMessage")
        return null
      }
    }

    /**
     * Returns source only when it begins with "/", exists and is non-empty; otherwise null. A path
     * beginning with "pid" is additionally logged in masked form.
     */
    fun toValidLocalPath(source: String?): String? =
        if (source?.startsWithLocalPath() == true && File(source).exists() && File(
                source).length() > 0) {
          source
        } else {
          if (source?.startsWithPid() == true) {
            Logger.w("-> Local path start with pid, path = ${source.secure()}")
          }
          null
        }

    private fun String.startsWithLocalPath() = startsWith(prefix = "/")

    private fun String.startsWithPid() = startsWith("pid")

    /**
     * Any non-empty string, digits included, yields true, because the second test alone decides
     * it.
     */
    fun String.isValid(): Boolean = !TextUtils.isDigitsOnly(this) || !TextUtils.isEmpty(this)

    /**
     * For IDs passing the pid or gid check, keeps the segment after the first "/" and drops any
     * later ones, so "p/q/r" gives "q". Without a slash it takes the segment after the first "-",
     * and failing that the whole ID. The result is always normalized.
     */
    private fun getOwnerFileId(id: String): String =
        when {
          JidUtils.isPid(id) || JidUtils.isGid(id) -> {
            val splitId = id.split("/")
            if (splitId.size > 1) {
              JidUtils.normalize(splitId[1])
            } else {
              val splitGid = id.split("-")
              if (splitGid.size > 1) {
                JidUtils.normalize(splitGid[1])
              } else {
                Logger.d("-> splitting conversation ID failed for: $id")
                JidUtils.normalize(id)
              }
            }
          }
          else -> JidUtils.normalize(id)
        }

    @JvmField
    val CREATOR: Parcelable.Creator<FileEntity> = object : Parcelable.Creator<FileEntity> {
      override fun createFromParcel(parcel: Parcel): FileEntity {
        return FileEntity(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readLong(),
            parcel.readInt() != 0
                         )
      }

      // Returns an array of nulls for the framework to fill.
      override fun newArray(size: Int): Array<FileEntity?> {
        return arrayOfNulls(size)
      }

    }

    /**
     * Text containing "*" yields its third "*"-separated segment trimmed, so "a*b* c " gives "c".
     * Fewer segments, or a failed split, give "". Other text goes to ServerLocationParser, with ""
     * when it returns no result.
     */
    private fun getLocationPreviewFomMsgInfo(msgInfo: String?): String =
        when {
          msgInfo == null -> ""
          msgInfo.contains("*") -> {
            val split = runCatching { msgInfo.split("*").getOrNull(2)?.trim() ?: "" }
                .onFailure { Logger.w(it, "-> Filed split msgInfo") }
                .getOrNull()
            if (split == null) {
              ""
            } else {
              split
            }
          }
          else -> {
            ServerLocationParser.parse(msgInfo)?.previewBase64 ?: ""
          }
        }.also { Logger.i("-> Split from msgInfo, previewBase64:$it") }
  }

  /**
   * No file descriptors are written, so the flags are 0.
   */
  override fun describeContents() = 0

  /**
   * Booleans are written as 1 or 0 ints, which CREATOR turns back into booleans with "!= 0".
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    with(out) {
      writeString(fileId)
      writeString(fileType)
      writeString(fileName)
      writeLong(fileSize)
      writeString(msgId)
      writeString(ownerFileId)
      writeString(fileRemotePath)
      writeString(fileLocalPath)
      writeString(previewBase64)
      writeInt(if (isDownloaded) 1 else 0)
      writeString(chatWith)
      writeInt(msgType)
      writeLong(tsCreation)
      writeInt(if (canBeRemoved) 1 else 0)
    }
  }

  /**
   * Uses chatWith when it begins with pid or gid in any letter case, so "GID..." qualifies.
   * Otherwise it falls back to ownerFileId.
   */
  val bucketId: String
    get() = if (chatWith.isNotEmpty() && (chatWith.startsWith("pid", true) || chatWith.startsWith("gid", true))) chatWith else ownerFileId

  /**
   * The "http" prefix also matches "https".
   */
  val isFileIdUrl: Boolean
    get() = fileId.startsWith("http")

  /**
   * previewBase64 is passed through secure() before printing, while the paths and IDs are printed
   * as they are.
   */
  override fun toString(): String =
      "FileEntity(fileId='$fileId', fileType='$fileType', fileName='$fileName', fileSize=$fileSize, msgId='$msgId', ownerFileId='$ownerFileId', fileRemotePath=$fileRemotePath, fileLocalPath=$fileLocalPath, previewBase64=${previewBase64?.secure()}, isDownloaded=$isDownloaded, chatWith='$chatWith', msgType=$msgType, tsCreation=$tsCreation, canBeRemoved=$canBeRemoved)"

}
