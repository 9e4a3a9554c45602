/*
 * Models a chat message exchanged with a server and turns it into JSON with Gson, where the JSON
 * key tumbState maps to currentLikeState. fromReply builds an outgoing text message for a
 * conversation and picks group or one-to-one type from the conversation id. swapFromTo changes the
 * instance in place, while removeAppPrefix returns a changed copy of its argument. toConfirmJson
 * builds an acknowledgement addressed back to the sender. toString formats the timestamps and
 * msgInfo through BundleFormatter and adds the derived isGroup and isChannel flags.
 */
package me.lordedex.core_utils.data.models.server

import app.core.utils.AppPrefixHelper
import app.core.utils.BundleFormatter
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class ServerMessage(
    var from: String = "",
    var to: String = "",
    var msg: String? = "",
    var rel: String? = "",
    var msgId: String = "",
    var msgType: String? = null,
    var type: MessageBaseType? = null,
    var msgInfo: String? = "",
    var alias: String? = null,
    var fileSize: String? = "0",
    var conversationId: String? = null,
    var fileRemotePath: String? = null,
    var time: Long? = null,
    var pid: String? = null,
    var sid: Int? = 0,
    val likes: Long? = 0,
    val dislikes: Long? = 0,
    val views: Long? = 0,
    val updateTs: Long? = 0,
    var chat: String? = null,
    var isPersonal: Boolean? = false,
    var isIncoming: Boolean? = false,
    var repId: String? = "",
    var fileId: String? = null,
    @SerializedName("tumbState") val currentLikeState: Long? = 0,
    val edited: Int? = 0,
    val localDeleted: Int? = 0,
    val deleted: Int? = 0,
    val signature: String? = null
) {

    companion object {
        /**
         * The msgId comes from the current millis, so time 1234 gives "msgId1234". Two replies
         * created in the same millisecond share an id. The conversation id goes into both to and
         * chat, and the conversationId field stays null.
         */
        fun fromReply(conversationId: String, messageText: String, selfId: String): ServerMessage {
            val time = System.currentTimeMillis()
            val msgId = "msgId$time"
            // A substring test, so "room-gid-5" gives groupchat and any id without "gid" gives
            // chat. publicchanel is never chosen here.
            val type = if (conversationId.contains("gid"))
                MessageBaseType.groupchat else MessageBaseType.chat

            return ServerMessage(
                from = selfId,
                to = conversationId,
                msg = messageText,
                msgId = msgId,
                type = type,
                msgType = MessageType.TXT.name,
                chat = conversationId,
                time = time
            )
        }
    }

    /**
     * The shape of an acknowledgement sent to the server: the acknowledged msgId plus its
     * recipient.
     */
    data class MsgConfirmation(var msgId: String, var to: String)

    /**
     * Checks the from address, not the pid field.
     */
    fun isChannel(): Boolean = from.contains("pid")

    fun isGroup(): Boolean = from.contains("gid")

    /**
     * Works on the argument and ignores this. Only from and to are rewritten, into a copy, so the
     * argument keeps its prefixes.
     */
    fun removeAppPrefix(serverMessage: ServerMessage): ServerMessage {
        return serverMessage.copy(
            from = AppPrefixHelper.removePrefix(serverMessage.from),
            to = AppPrefixHelper.removePrefix(serverMessage.to)
        )
    }

    fun swapFromTo(): ServerMessage {
        // The old to is read first, then to is set to from, and also returns the old to for from.
        // So from "a", to "b" becomes from "b", to "a". Calling it twice restores the original.
        from = to.also { to = from }
        return this
    }

    fun toConfirmJson(): String {
        // to is set from the sender, so the confirmation goes back to whoever sent the message.
        return Gson().toJson(MsgConfirmation(msgId = msgId, to = from))
    }

    fun toJson(): String {
        // Gson's default settings leave null fields out of the output.
        return Gson().toJson(this)
    }

    /**
     * fromReply stores the constant's name, not type. type strings are not unique: ROOM_UPDATE and
     * UPDATE_ROOM both carry "UPDATE_ROOM".
     */
    enum class MessageType(val type: String) {
        TXT("TXT"), IMAGE("IMAGE"), VIDEO("VIDEO"), LOCATION("LOCATION"), VOICE("VOICE"), STICKER("STICKER"),
        FILE("FILE"),
        GROUP_CREATE("GROUP_CREATE"),
        JOIN_ROOM("JOIN_ROOM"),
        LEAVE_ROOM("LEAVE_ROOM"),
        FAKE("FAKE"),
        CHANGE_ROOM_AVATAR("CHANGE_ROOM_AVATAR"),
        CHANGE_ROOM("CHANGE_ROOM"),
        KICK_ROOM("KICK_ROOM"),
        SECRET("SECRET"),
        INFO_TYPE("INFO_TYPE"),
        ENCRYPT_INFO("ENCRYPT_INFO"),
        CRYPT_STATUS("CRYPT_STATUS"),
        UNREAD_INFO("UNREAD_INFO"),
        THUMB_IMAGE("THUMB_IMAGE"),
        THUMB_VIDEO("THUMB_VIDEO"),
        SYSTEM("SYSTEM"),
        EDITE_MSG("EDITE_MSG"),
        DELETE_MSG("DELETE_MSG"),
        DELETED_MSG("DELETED_MSG"),
        ROOM_UPDATE("UPDATE_ROOM"),
        PIN_MESSAGE("PIN_MESSAGE"),
        ROOM_ADD_ADMIN("ROOM_ADD_ADMIN"),
        ROOM_ADD_MEMBER("ROOM_ADD_MEMBER"),
        ROOM_KICK_MEMBER("ROOM_KICK_MEMBER"),
        ROOM_REVOKE_ADMIN("ROOM_REVOKE_ADMIN"),
        ROOM_REMOVE("ROOM_REMOVE"),
        ROOM_CALL_START("ROOM_CALL_START"),
        ROOM_CALL_JOIN("ROOM_CALL_JOIN"),
        ROOM_CALL_LEAVE("ROOM_CALL_LEAVE"),
        ROOM_CALL_VIDEO("ROOM_CALL_VIDEO"),
        ROOM_CALL_DECLINE("ROOM_CALL_DECLINE"),
        ROOM_CALL_END("ROOM_CALL_END"),
        ROOM_CALL_CURRENT_MEMBERS("ROOM_CALL_CURRENT_MEMBERS"),
        STREAM_FILE("STREAM_FILE"),
        UNKNOWN_TYPE("UNKNOWN_TYPE"),
        GIF("GIF"),
        UPDATE_ROOM("UPDATE_ROOM"),
        KICKED_FROM_PUBLIC_ROOM("KICKED_FROM_PUBLIC_ROOM"),
        UNIVERSAL("UNIVERSAL")
    }

    /**
     * Gson writes enums by constant name, which here equals each type string.
     */
    enum class MessageBaseType(val type: String) {
        chat("chat"), groupchat("groupchat"), publicchanel("publicchanel"), systemService("systemService")
    }

    /**
     * msgInfo, time and updateTs are formatted only when non-null, otherwise they print as null.
     */
    override fun toString(): String {
        return "ServerMessage(" +
            "from='$from', " +
            "to='$to', " +
            "msg=$msg, " +
            "rel=$rel, " +
            "msgId='$msgId'," +
            " msgType=$msgType, " +
            "type=$type, " +
            "msgInfo=${msgInfo?.let { BundleFormatter.formatInfo(it) }}, " +
            "alias=$alias, " +
            "fileSize=$fileSize, " +
            "conversationId=$conversationId, " +
            "fileRemotePath=$fileRemotePath, " +
            "time=${time?.let { BundleFormatter.formatTime(it) }}, " +
            "pid=$pid, " +
            "sid=$sid, " +
            "likes=$likes, " +
            "dislikes=$dislikes, " +
            "views=$views, " +
            "updateTs=${updateTs?.let { BundleFormatter.formatTime(it) }}, " +
            "chat=$chat, " +
            "isPersonal=$isPersonal, " +
            "isIncoming=$isIncoming, " +
            "isGroup=${isGroup()}, " +
            "repId=$repId, " +
            "fileId=$fileId, " +
            "isChannel=${isChannel()}, " +
            "currentLikeState=$currentLikeState, " +
            "edited=$edited, " +
            "localDeleted=$localDeleted, " +
            "deleted=$deleted, " +
            "signature=$signature" +
            ")"
    }
}
