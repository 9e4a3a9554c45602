package ids

import java.io.File

object IdUtils {

    /**
     * Channel ids carry "pid", as the server's room names do (JoinedRoomInfo.isChannel).
     */
    fun isChannelId(id: String): Boolean = id.contains("pid")

    /**
     * Group ids carry "gid": "gid", the creation time, "-" and the creator's id.
     */
    fun isGroupId(id: String): Boolean = id.contains("gid")

    /** A file path or id that is there at all (not blank). */
    fun isValid(id: String?): Boolean = !id.isNullOrBlank()

    /**
     * A conference call is held in a group under the group's id (GroupChatContactsInfoScreen).
     */
    fun isConferenceId(id: String): Boolean = isGroupId(id)

    /**
     * A group id split at "-": the group part, then the creator's id; null for other ids.
     */
    fun splitGroupNumber(id: String): List<String>? = if (isGroupId(id)) id.split("-") else null

    /**
     * The file id of an avatar or media link: its last path segment.
     */
    fun fileId(link: String): String = link.substringAfterLast('/')

    /**
     * A path of an existing file with content.
     */
    fun isValidPath(path: String?): Boolean = !path.isNullOrEmpty() && File(path).length() > 0
}
