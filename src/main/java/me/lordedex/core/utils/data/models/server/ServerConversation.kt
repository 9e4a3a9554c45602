/*
 * Holds one conversation message record as sent by the server, with every field but from nullable.
 * The Moshi annotation has an adapter generated for it, and the defaults fill keys missing from
 * the JSON.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass

/**
 * With a generated adapter, a key that is absent keeps its default, while an explicit null is
 * stored as null for the nullable fields.
 */
@JsonClass(generateAdapter = true)
data class ServerConversation(
    val msg: String? = "",
    val msgType: String? = "TXT",
    val edited: Long? = 0,
    val signature: String? = "",
    val conversationId: String? = "",
    val msgId: String? = "",
    val pid: String? = "",
    val type: String? = "",
    val repId: String? = "",
    val fileRemotePath: String? = "",
    val sid: String? = "",
    val deleted: Long? = 0,
    val fileSize: Long? = 0,
    val rel: String? = "",
    val from: String = "",
    val to: String? = "",
    val time: Long? = 0,
    val msgInfo: String? = "",
    val updateTs: Long? = 0,
    val localDeleted: Long? = 0
) {
    /**
     * String fields are wrapped in single quotes, so a null shows as 'null' and an empty string as
     * ''.
     */
    override fun toString(): String {
        return "ServerConversation(msg='$msg', msgType='$msgType', edited=$edited, signature='$signature', " +
            "conversationId='$conversationId', msgId='$msgId', pid='$pid', type='$type', repId='$repId', " +
            "fileRemotePath='$fileRemotePath', sid='$sid', deleted=$deleted, fileSize=$fileSize, rel='$rel', " +
            "from='$from', to='$to', time=$time, msgInfo='$msgInfo', updateTs=$updateTs, " +
            "localDeleted=$localDeleted)"
    }
}
