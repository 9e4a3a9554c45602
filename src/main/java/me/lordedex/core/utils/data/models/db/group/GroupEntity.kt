/*
 * Room row for a group in groups_table, filled either from an HTTP group-details response or from
 * joined-room info. Equality, hashing and emptiness consider only the ten constructor properties.
 * The body properties such as membersCount and isDeleted are still stored as columns but never
 * affect comparisons. isEmpty works by comparing against the shared EMPTY instance.
 */
package me.lordedex.core.utils.data.models.db.group

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import logging.Logger
import me.lordedex.core.utils.data.models.server.engine.JoinedRoomInfo
import me.lordedex.core.utils.data.models.server.http.groups.ResponseGroupDetails

@Entity(
    tableName = "groups_table"
)
data class GroupEntity(
    @PrimaryKey
    @ColumnInfo(name = "groupId")
    var groupId: String = "",
    @ColumnInfo(name = "type")
    var type: Int = 0,

    @ColumnInfo(name = "title")
    var title: String? = "",
    @ColumnInfo(name = "description")
    var description: String? = "",

    @ColumnInfo(name = "link")
    var link: String? = "",
    @ColumnInfo(name = "privateUrl")
    var privateUrl: String? = "",
    @ColumnInfo(name = "publicUrl")
    var publicUrl: String? = "",

    @ColumnInfo(name = "avatarFileId")
    var avatarFileId: String? = "",
    @ColumnInfo(name = "avatarLocal")
    var avatarLocal: String? = "",

    @ColumnInfo(name = "conversationId")
    var conversationId: String = "",

    ) {
    /**
     * Declared outside the constructor, so copy() resets it to its default, and it is ignored by
     * equals and hashCode.
     */
    @ColumnInfo(name = "base_type")
    var baseType: String? = ""

    /**
     * Not part of equality, and copy() resets it to 0, so it has to be set again after copying.
     */
    var membersCount: Long = 0
    var adminsCount: Long = 0

    /**
     * Left out of toString as well as equality.
     */
    var isDeleted = false

    /**
     * True only when all ten constructor properties equal EMPTY's defaults. For example, an entity
     * whose title is null is not empty, because EMPTY's title is the default string rather than
     * null.
     */
    val isEmpty
        get() = this == EMPTY

    val isNotEmpty
        get() = !isEmpty


    companion object {
        /**
         * Only the id, title, description and avatar id come from the response. Type, links and
         * conversationId keep their defaults, and membersCount is the size of the members list.
         */
        fun fromResponseGroup(response: ResponseGroupDetails): GroupEntity {
            Logger.log("-> GroupEntity it: $response")
            val groupEntity = GroupEntity(
                groupId = response.gid,
                title = response.subject,
                description = response.description,
                avatarFileId = response.avatarFileId,
            )

            groupEntity.membersCount = response.members.size.toLong()

            return groupEntity
        }

        fun fromJoinedRoomInfo(joinedRoomInfo: JoinedRoomInfo): GroupEntity {
            Logger.log("-> GroupEntity joinedChannelInfo: $joinedRoomInfo")
            // The room's link fills both link and publicUrl, and private_link goes to privateUrl.
            val group = GroupEntity(
                groupId = joinedRoomInfo.roomName,
                title = joinedRoomInfo.subject,
                description = joinedRoomInfo.description,
                link = joinedRoomInfo.link,
                privateUrl = joinedRoomInfo.private_link,
                publicUrl = joinedRoomInfo.link,
            )
            // count arrives as text: "12" gives 12, while null or non-numeric text such as "12a"
            // gives 0.
            group.membersCount = (joinedRoomInfo.count?.toLongOrNull() ?: 0L)
            return group
        }

        /**
         * The fields are mutable, so any write to this shared instance changes what isEmpty
         * compares against.
         */
        val EMPTY = GroupEntity(groupId = "")
    }

    /**
     * Includes baseType and both counts but not isDeleted.
     */
    override fun toString(): String {
        return "GroupEntity(groupId='$groupId', type=$type, title=$title, description=$description, link=$link, privateUrl=$privateUrl, publicUrl=$publicUrl, avatarFileId=$avatarFileId, avatarLocal=$avatarLocal, conversationId='$conversationId', baseType=$baseType, membersCount=$membersCount, adminsCount=$adminsCount)"
    }

    /**
     * Compares the same ten properties that hashCode combines, which keeps the two consistent for
     * hash-based collections.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupEntity) return false

        if (groupId != other.groupId) return false
        if (type != other.type) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (link != other.link) return false
        if (privateUrl != other.privateUrl) return false
        if (publicUrl != other.publicUrl) return false
        if (avatarFileId != other.avatarFileId) return false
        if (avatarLocal != other.avatarLocal) return false
        if (conversationId != other.conversationId) return false

        return true
    }

    /**
     * Uses the usual 31-multiplier combination: null strings contribute 0, and type adds its Int
     * value directly.
     */
    override fun hashCode(): Int {
        var result = groupId.hashCode()
        result = 31 * result + type
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (link?.hashCode() ?: 0)
        result = 31 * result + (privateUrl?.hashCode() ?: 0)
        result = 31 * result + (publicUrl?.hashCode() ?: 0)
        result = 31 * result + (avatarFileId?.hashCode() ?: 0)
        result = 31 * result + (avatarLocal?.hashCode() ?: 0)
        result = 31 * result + conversationId.hashCode()
        return result
    }
}
