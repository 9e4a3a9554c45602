/*
 * Carries one conversation message's text, type, ids, file details and timestamps, with a
 * hand-written toString for logging its fields.
 */
package me.lordedex.core_utils.data.models.server

/**
 * Every property has a default, so an instance can be built with no arguments: text fields empty,
 * msgType "TXT" and all Long fields 0.
 */
data class ServerConversation(
    val msg: String = "",
    val msgType: String = "TXT",
    val edited: Long = 0L,
    val signature: String = "",
    val conversationId: String = "",
    val msgId: String = "",
    val pid: String = "",
    val type: String = "",
    val repId: String = "",
    val fileRemotePath: String = "",
    val sid: String = "",
    val deleted: Long = 0L,
    val fileSize: Long = 0L,
    val rel: String = "",
    val from: String = "",
    val to: String = "",
    val time: Long = 0L,
    val msgInfo: String = "",
    val updateTs: Long = 0L,
    val localDeleted: Long = 0
) {

    /**
     * Lists every constructor property in declaration order and quotes string values; a newly
     * added property will not appear here unless it is also added by hand.
     */
    override fun toString(): String {
        return "ServerConversation(msg='$msg', msgType='$msgType', edited=$edited, signature='$signature', " +
                "conversationId='$conversationId', msgId='$msgId', pid='$pid', type='$type', repId='$repId', " +
                "fileRemotePath='$fileRemotePath', sid='$sid', deleted=$deleted, fileSize=$fileSize, rel='$rel', " +
                "from='$from', to='$to', time=$time, msgInfo='$msgInfo', updateTs=$updateTs, " +
                "localDeleted=$localDeleted)"
    }
}
