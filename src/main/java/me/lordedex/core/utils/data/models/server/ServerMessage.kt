/*
 * ServerMessage is a chat message exchanged with the server and serialized by Moshi, with the wire
 * keys "from", "to", "tumbState" and "seen" mapped onto differently named properties. Helpers
 * derive the conversation peer by normalizing addresses through JidUtils and classify the sender
 * by substring checks. The companion builds a reflection-based adapter for toJson and fromJson.
 * toConfirmJson sends a separate acknowledgement object, and fromReply builds an outgoing text
 * message whose id and time come from one clock reading.
 */
package me.lordedex.core.utils.data.models.server

import ids.IdUtils
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import utils.JidUtils
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * Some defaults differ when a key is absent: several strings default to "", fileSize to "0",
 * counters to 0, and the remaining fields to null.
 */
@JsonClass(generateAdapter = true)
data class ServerMessage(
    @Json(name = "from") var fromLocal: String? = "",
    @Json(name = "to") var toLocal: String? = "",
    var msg: String? = "",
    var rel: String? = "",
    var msgId: String = "",
    var msgType: String? = null,
    var type: String? = null,
    var msgInfo: String? = "",
    var alias: String? = null,
    var fileSize: String? = "0",
    var conversationId: String? = null,
    var fileRemotePath: String? = null,
    var time: Long? = null,
    var pid: String? = null,
    val likes: Long? = 0,
    val dislikes: Long? = 0,
    val views: Long? = 0,
    val updateTs: Long? = 0,
    var chat: String? = null,
    var isPersonal: Boolean? = false,
    var isIncoming: Boolean? = false,
    var repId: String? = "",
    var fileId: String? = null,
    @Json(name = "tumbState") val currentLikeState: Long? = 0,
    val edited: Int? = 0,
    val localDeleted: Int? = 0,
    val deleted: Int? = 0,
    val signature: String? = null,
    var senderName: String? = null,
    var senderAvatarFileId: String? = null,
    @Json(name = "seen") val isSeen: Boolean = false
) {

    /**
     * A null address from the wire reads as "", so callers never handle null.
     */
    fun getFrom(): String = fromLocal ?: ""
    fun getTo(): String = toLocal ?: ""

    /**
     * Returns the normalized sender unless the sender equals this user and a recipient exists,
     * then the normalized recipient. Examples: from "a", to "b", self "a" gives "b"; from "b", to
     * "a" gives "b".
     */
    fun getConversationIdFromMessage(selfId: String): String {
        val from = JidUtils.normalize(getFrom())
        var result: String = from
        if (getTo().isNullOrEmpty()) {
            result = from
        } else if (from == JidUtils.normalize(selfId)) {
            result = JidUtils.normalize(getTo())
        }
        return result
    }

    /**
     * This is a substring match anywhere in the sender, so any sender containing "pid" counts as a
     * channel.
     */
    fun isChannel(): Boolean = getFrom().contains("pid")

    fun isGroup(): Boolean = getFrom().contains("gid")

    /**
     * Ignores the receiver and returns a copy of the argument with both addresses normalized,
     * leaving the argument itself unchanged.
     */
    fun removeAppPrefix(serverMessage: ServerMessage): ServerMessage {
        return serverMessage.copy(
            fromLocal = JidUtils.normalize(serverMessage.getFrom()),
            toLocal = JidUtils.normalize(serverMessage.getTo())
        )
    }

    /**
     * Mutates this instance and returns it rather than a copy. The sender is saved first because
     * fromLocal is overwritten, and a null address becomes "".
     */
    fun swapFromTo(): ServerMessage {
        val from: String = getFrom()
        fromLocal = getTo()
        toLocal = from
        return this
    }

    /**
     * The confirmation's "to" is this message's sender, so the acknowledgement goes back to its
     * origin. Its adapter is built without KotlinJsonAdapterFactory, unlike moshiAdapter.
     */
    fun toConfirmJson(): String {
        val confirmation = MsgConfirmation(this.msgId, this.getFrom())
        val adapter: JsonAdapter<MsgConfirmation> =
            Moshi.Builder().build().adapter<MsgConfirmation>(MsgConfirmation::class.java)
        return adapter.toJson(confirmation)
    }

    fun toJson(): String = moshiAdapter.toJson(this)



    @JsonClass(generateAdapter = true)
    data class MsgConfirmation(var msgId: String, var to: String)


    /**
     * type holds the wire string, which for SYSTEMSERVICE is camel case and so differs from the
     * constant's name.
     */
    enum class MessageBaseType(val type: String) {
        CHAT("chat"),
        GROUPCHAT("groupchat"),
        PUBLICCHANEL("publicchanel"),
        SYSTEMSERVICE("systemService")
    }

    /**
     * ROOM_UPDATE and UPDATE_ROOM share the string "UPDATE_ROOM", so ROOM_UPDATE's name and type
     * differ. fromReply stores name, not type.
     */
    enum class MessageType(val type: String) {
        TXT("TXT"),
        IMAGE("IMAGE"),
        VIDEO("VIDEO"),
        LOCATION("LOCATION"),
        VOICE("VOICE"),
        STICKER("STICKER"),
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
        UNIVERSAL("UNIVERSAL"),
    }

    companion object {
        /**
         * This is a getter, so each access builds a new Moshi and adapter.
         */
        private val moshiAdapter: JsonAdapter<ServerMessage>
            get() = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(ServerMessage::class.java)

        /**
         * Returns null when the input is the JSON literal null. Malformed input makes Moshi throw
         * instead.
         */
        fun fromJson(json: String): ServerMessage? = moshiAdapter.fromJson(json)

        fun fromReply(conversationId: String, messageText: String, selfId: String): ServerMessage {
            val currentTimeMillis = System.currentTimeMillis()
            // The id and time share one reading, e.g. 1234 gives id "msgId1234" and time 1234.
            val id = "msgId$currentTimeMillis"
            // "gid" anywhere in the conversation id selects a group chat, the same test isGroup
            // applies to the sender.
            val messageType = if (conversationId.contains("gid")) {
                MessageBaseType.GROUPCHAT.type
            } else {
                MessageBaseType.CHAT.type
            }

            return ServerMessage(
                fromLocal = selfId,
                toLocal = conversationId,
                msg = messageText,
                msgId = id,
                msgType = MessageType.TXT.name,
                type = messageType,
                time = currentTimeMillis,
                chat = conversationId,
            )
        }
    }
}
