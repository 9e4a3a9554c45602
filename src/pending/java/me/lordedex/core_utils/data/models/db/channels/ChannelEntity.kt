/*
 * Models a channel with its id and name fixed at construction and mutable state for links, counts,
 * role flags, unread info and mute status. Equality and hashing use only id and name. One factory
 * fills it from a joined-room record, parsing its string fields and mapping a role code onto the
 * membership flags. Another builds it from a server channel and returns null when the pid is
 * missing. hasDiff compares a local entity with a server-built one and stops at the first field
 * that differs.
 */
package me.lordedex.core_utils.data.models.db.channels

import app.core.utils.AppPrefixHelper
import app.core.utils.channels.data.mute.MuteValue
import me.lordedex.core_utils.data.models.server.engine.JoinedRoomInfo
import me.lordedex.core_utils.data.models.server.http.channels.ServerChannel

data class ChannelEntity(
    val channelId: String = "",
    val name: String
) {
    var icon: String? = ""
    /**
     * -1 means no category; fromServerChannel puts defaultCategory here when the server gives
     * none.
     */
    var category: Long = -1L
    var description: String = ""
    var fileIdUrl: String? = ""

    var channelPublicLink: String? = ""
    var channelPrivateLink: String? = ""

    var subscribersCount: Long = 0L

    var isMember: Boolean = false
    var isAdmin: Boolean = false
    var isOwner: Boolean = false
    /**
     * This copies isOwner only once, at construction, when isOwner is still false. Later writes to
     * isOwner do not change it, so isMine must be set on its own.
     */
    var isMine: Boolean = isOwner
    var isPinned: Boolean = false

    var lastUpdatedTS: Long = 0

    var callToOwnerEnabled: Boolean = false
    var chatWithOwnerEnabled: Boolean = false

    // info parameters
    var unreadCount: Int = 0
    var fromTop: Boolean = false

    // mute information
    var muteValue: MuteValue = MuteValue.NOT_MUTED
    var muteTS: Long = 0L

    /**
     * Any one of owner, isMine or admin is enough.
     */
    fun canDelete(): Boolean {
        return isOwner || isMine || isAdmin
    }

    fun isChannelMemberOrAdmin(): Boolean {
        return isMember || isAdmin || isOwner
    }

    /**
     * NOT_MUTED returns false at once. Otherwise MuteValue.isMutedFor decides from the
     * milliseconds since muteTS, so a mute set 5000 ms ago passes 5000.
     */
    fun isMuted(): Boolean {
        return if (muteValue == MuteValue.NOT_MUTED) {
            false
        } else {
            MuteValue.isMutedFor(muteValue, System.currentTimeMillis() - muteTS)
        }
    }

    /**
     * Lists every field except muteValue and muteTS.
     */
    override fun toString(): String {
        return "ChannelEntity(channelId='$channelId', name='$name', " +
                "icon=$icon, category=$category, description='$description', " +
                "fileIdUrl=$fileIdUrl, channelPublicLink=$channelPublicLink, " +
                "channelPrivateLink=$channelPrivateLink, subscribersCount=$subscribersCount, " +
                "isMember=$isMember, isAdmin=$isAdmin, isOwner=$isOwner, " +
                "isMine=$isMine, isPinned=$isPinned, lastUpdatedTS=$lastUpdatedTS, " +
                "callToOwnerEnabled=$callToOwnerEnabled, chatWithOwnerEnabled=$chatWithOwnerEnabled, " +
                "unreadCount=$unreadCount, fromTop=$fromTop)"
    }

    /**
     * Only channelId and name count, so entities that differ in flags, counts or mute state
     * compare equal. hashCode below uses the same two fields, which keeps hashed sets and maps
     * consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChannelEntity) return false
        return channelId == other.channelId && name == other.name
    }

    override fun hashCode(): Int {
        var result = channelId.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    companion object {
        /**
         * roomName becomes the id and subject the name. Category, icon and fileIdUrl keep their
         * defaults.
         */
        fun fromJoinedRoomInfo(joinedRoomInfo: JoinedRoomInfo): ChannelEntity {
            val channelEntity = ChannelEntity(
                channelId = joinedRoomInfo.roomName,
                name = joinedRoomInfo.subject
            )
            channelEntity.description = joinedRoomInfo.description
            channelEntity.channelPublicLink = joinedRoomInfo.link
            channelEntity.channelPrivateLink = joinedRoomInfo.private_link
            // A non-numeric count such as "abc" gives 0 instead of throwing.
            channelEntity.subscribersCount = joinedRoomInfo.count.toLongOrNull() ?: 0L
            // An unparsable update_ts falls back to the current time.
            channelEntity.lastUpdatedTS = joinedRoomInfo.update_ts.toLongOrNull()
                ?: System.currentTimeMillis()
            // Only the exact string "0" disables this. "1", "" or any other value enables it.
            channelEntity.callToOwnerEnabled = joinedRoomInfo.isdue_call != "0"
            channelEntity.chatWithOwnerEnabled = joinedRoomInfo.isdue_msg != "0"
            // "0" means no rights, "1" owner plus admin and member, "2" admin and member, and
            // anything else a plain member. isMine is left untouched.
            when (joinedRoomInfo.role) {
                "0" -> {
                    channelEntity.isMember = false
                    channelEntity.isAdmin = false
                    channelEntity.isOwner = false
                }

                "1" -> {
                    channelEntity.isMember = true
                    channelEntity.isAdmin = true
                    channelEntity.isOwner = true
                }

                "2" -> {
                    channelEntity.isMember = true
                    channelEntity.isAdmin = true
                    channelEntity.isOwner = false
                }

                else -> {
                    channelEntity.isMember = true
                    channelEntity.isAdmin = false
                    channelEntity.isOwner = false
                }
            }
            return channelEntity
        }

        fun fromServerChannel(
            serverChannel: ServerChannel,
            defaultCategory: Long,
            selfId: String,
            isMember: Boolean = false
        ): ChannelEntity? {
            val pid = serverChannel.pid
            // A null or empty pid leaves no usable id, so no entity is built.
            if (pid.isNullOrEmpty()) return null
            val channelEntity = ChannelEntity(
                channelId = pid,
                name = serverChannel.subject ?: ""
            )
            channelEntity.icon = serverChannel.avatarFileId
            // A missing categoryId falls back to defaultCategory.
            channelEntity.category = serverChannel.categoryId?.toLong() ?: defaultCategory
            channelEntity.description = serverChannel.description ?: ""
            channelEntity.channelPublicLink = serverChannel.link
            channelEntity.channelPrivateLink = serverChannel.privateLink
            channelEntity.subscribersCount = serverChannel.subscribersCount
            channelEntity.isMember = isMember
            // Ownership holds only when the normalized owner equals selfId. isAdmin and isMine
            // stay false.
            channelEntity.isOwner = AppPrefixHelper.normalize(serverChannel.owner) == selfId
            channelEntity.lastUpdatedTS = 0L
            channelEntity.callToOwnerEnabled = serverChannel.callToOwnerEnabled
            channelEntity.chatWithOwnerEnabled = serverChannel.chatWithOwnerEnabled
            channelEntity.unreadCount = 0
            // The same avatarFileId fills both icon and fileIdUrl.
            channelEntity.fileIdUrl = serverChannel.avatarFileId
            return channelEntity
        }

        /**
         * Returns true at the first difference among name, description, fileIdUrl, both links,
         * subscribersCount and the two owner toggles. Icon, category, role flags, unread and mute
         * fields are ignored, so a change only there gives false.
         */
        fun hasDiff(
            channelEntityLocal: ChannelEntity,
            channelEntityFromServer: ChannelEntity
        ): Boolean {
            if (channelEntityLocal.name != channelEntityFromServer.name) {
                return true
            }
            if (channelEntityLocal.description != channelEntityFromServer.description) {
                return true
            }
            if (channelEntityLocal.fileIdUrl != channelEntityFromServer.fileIdUrl) {
                return true
            }
            if (channelEntityLocal.channelPublicLink != channelEntityFromServer.channelPublicLink) {
                return true
            }
            if (channelEntityLocal.channelPrivateLink != channelEntityFromServer.channelPrivateLink) {
                return true
            }
            if (channelEntityLocal.subscribersCount != channelEntityFromServer.subscribersCount) {
                return true
            }
            if (channelEntityLocal.callToOwnerEnabled != channelEntityFromServer.callToOwnerEnabled) {
                return true
            }
            if (channelEntityLocal.chatWithOwnerEnabled != channelEntityFromServer.chatWithOwnerEnabled) {
                return true
            }
            return false
        }

    }
}
