package utils

import java.util.UUID

/**
 * Keys of a message's file on the server: a group's or a channel's files are kept under the
 * owner's id, a private chat's under the message's own id.
 */
object MessageKeys {

    fun groupKey(ownerFileId: String, msgId: String): String = "$ownerFileId/$msgId"

    fun peerKey(ownerFileId: String, msgId: String): String = "$ownerFileId/$msgId"

    fun defaultKey(ownerFileId: String, msgId: String): String = msgId

    /** A new request's id. */
    fun newId(): String = UUID.randomUUID().toString()
}
