/*
 * Room row for a group in the channel_entity table, keyed by groupId. Factories map a server
 * details response or a joined-room info into it, and Gson helpers round-trip it as a string.
 * Fields that a factory leaves out keep their defaults, mostly empty strings.
 */
package me.lordedex.core_utils.data.models.db.group

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.Gson
import me.lordedex.core_utils.data.models.server.engine.JoinedRoomInfo
import me.lordedex.core_utils.data.models.server.http.groups.ResponseGroupDetails
import timber.log.Timber

@Entity(
    tableName = "channel_entity",
    indices = [
        Index(value = ["link", "privateUrl", "publicUrl", "conversation_id", "type"])
    ]
)
data class GroupEntity(
    @PrimaryKey
    var groupId: String = "",
    var type: Int = 0,
    var title: String? = "",
    var description: String? = "",
    var link: String? = "",
    var privateUrl: String? = "",
    var publicUrl: String? = "",
    var avatarFileId: String? = "",
    var avatarLocal: String? = "",
    @ColumnInfo(name = "conversation_id")
    var conversationId: String = "",
) {

    /**
     * These fields are declared in the body, so they are outside the data-class equals, hashCode
     * and copy. An entity that differs from EMPTY only here still counts as empty, though Room
     * still maps them as columns.
     */
    var baseType: String? = ""
    var membersCount: Long = 0
    var adminsCount: Long = 0
    var isDeleted: Boolean = false

    companion object {
        val EMPTY = GroupEntity()

        fun fromResponseGroup(response: ResponseGroupDetails): GroupEntity {
            Timber.d("-> GroupEntity it: $response")

            return GroupEntity(
                groupId = response.gid,
                description = response.description,
                avatarFileId = response.avatarFileId,
                title = response.subject
            ).apply {
                // Counts the members list in the response, and adminsCount stays 0.
                membersCount = response.members.size.toLong()
            }
        }

        fun fromJoinedRoomInfo(joinedRoomInfo: JoinedRoomInfo): GroupEntity {
            Timber.d("-> GroupEntity joinedChannelInfo: $joinedRoomInfo")

            return GroupEntity(
                groupId = joinedRoomInfo.roomName,
                description = joinedRoomInfo.description,
                link = joinedRoomInfo.link,
                privateUrl = joinedRoomInfo.private_link,
                publicUrl = joinedRoomInfo.link,
                title = joinedRoomInfo.subject
            ).apply {
                // A non-numeric count such as "abc" gives 0 rather than throwing.
                membersCount = joinedRoomInfo.count.toLongOrNull() ?: 0L
            }
        }
    }

    fun toJson(): String = Gson().toJson(this)

    fun toObject(stringValue: String): GroupEntity = Gson().fromJson(stringValue, GroupEntity::class.java)

    val isEmpty : Boolean get() = this == EMPTY
    val isNotEmpty : Boolean get() = this != EMPTY

    /**
     * Written by hand, and isDeleted is left out of the text.
     */
    override fun toString(): String {
        return "GroupEntity(groupId='$groupId', type=$type, title=$title, description=$description, link=$link, privateUrl=$privateUrl, publicUrl=$publicUrl, avatarFileId=$avatarFileId, avatarLocal=$avatarLocal, conversationId='$conversationId', baseType=$baseType, membersCount=$membersCount, adminsCount=$adminsCount)"
    }
}
