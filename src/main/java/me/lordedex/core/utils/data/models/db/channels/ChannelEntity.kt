/*
 * Holds one channel's local state as an immutable value and builds it from either of two server
 * shapes, the joined-room info or the HTTP channel record. Both builders turn the integer role
 * code into member, admin and owner flags through the private Role enum. equals and hashCode cover
 * every property, including local-only ones such as draft, mute and unread count. hasDiff instead
 * compares only the fields the server supplies, so it tells whether a stored copy is out of date
 * with a fresh server copy.
 */
package me.lordedex.core.utils.data.models.db.channels

import me.lordedex.core.utils.data.models.server.engine.JoinedRoomInfo
import me.lordedex.core.utils.data.models.server.http.channels.ServerChannel
import me.lordedex.core.utils.ui.dialog.mute.MuteOption

/**
 * Category ids default to -1 (NO_CATEGORY_ID / NO_SUB_CATEGORY_ID) rather than 0, so a missing
 * category cannot be mistaken for a real id.
 */
data class ChannelEntity(

    val channelId: String = "", //pid

    val name: String,

    val categoryId: Long = NO_CATEGORY_ID,
    val subcategoryId: Long = NO_SUB_CATEGORY_ID,

    val description: String = "",
    val channelPublicLink: String? = "",
    val channelPrivateLink: String? = "",

    val subscribersCount: Long = 0L,

    val isOwner: Boolean = false, //role

    val lastUpdatedTS: Long = 0L,

    val icon: String? = "",
    val fileIdUrl: String? = "", // avatarFileId

    val isMember: Boolean = false,
    val isAdmin: Boolean = false,
    // an owned channel counts as the user's own unless stated otherwise
    val isMine: Boolean = isOwner,

    val isPinned: Boolean = false,
    val muteTS: Long = 0L,
    val muteValue: MuteOption = MuteOption.NOT_MUTED,

    val callToOwnerEnabled: Boolean = false,
    val chatWithOwnerEnabled: Boolean = false,

    val unreadCount: Int = 0,
    val isFromTop: Boolean = false,
    val draftMessage: String? = null
) {
    /**
     * isMine can be passed as true without ownership, so a non-owner, non-admin entity may still
     * be deletable.
     */
    fun canDelete(): Boolean = isOwner || isMine || isAdmin

    fun isChannelMemberOrAdmin(): Boolean = isMember || isAdmin || isOwner

    /**
     * Returns true only when a mute option is set and MuteOption judges it still active for the
     * elapsed time.
     */
    fun isMuted(): Boolean {
        return if (muteValue == MuteOption.NOT_MUTED) {
            false
        } else {
            // Elapsed milliseconds since muting began; for example, muteTS taken 60_000 ms ago
            // gives a diff of 60_000. The clock is read only when a mute option is set.
            val mutedTimeDiff = System.currentTimeMillis() - muteTS
            MuteOption.isMuteActive(muteValue, mutedTimeDiff)
        }
    }


    /**
     * subcategoryId, muteTS, muteValue and draftMessage are not included in this text, so two
     * entities that print the same may still be unequal.
     */
    override fun toString(): String {
        return "ChannelEntity(channelId='$channelId', " +
                "name='$name', " +
                "icon=$icon, " +
                "category=$categoryId, " +
                "description='$description', " +
                "fileIdUrl=$fileIdUrl, " +
                "channelPublicLink=$channelPublicLink, " +
                "channelPrivateLink=$channelPrivateLink, " +
                "subscribersCount=$subscribersCount, " +
                "isMember=$isMember, " +
                "isAdmin=$isAdmin, " +
                "isOwner=$isOwner, " +
                "isMine=$isMine, " +
                "isPinned=$isPinned, " +
                "lastUpdatedTS=$lastUpdatedTS, " +
                "callToOwnerEnabled=$callToOwnerEnabled, " +
                "chatWithOwnerEnabled=$chatWithOwnerEnabled, " +
                "unreadCount=$unreadCount, " +
                "fromTop=$isFromTop)"
    }

    /**
     * Compares all 23 constructor properties; a new property has to be added here and in hashCode
     * in the same order to keep them consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChannelEntity) return false

        if (channelId != other.channelId) return false
        if (name != other.name) return false
        if (categoryId != other.categoryId) return false
        if (subcategoryId != other.subcategoryId) return false
        if (description != other.description) return false
        if (channelPublicLink != other.channelPublicLink) return false
        if (channelPrivateLink != other.channelPrivateLink) return false
        if (subscribersCount != other.subscribersCount) return false
        if (isOwner != other.isOwner) return false
        if (lastUpdatedTS != other.lastUpdatedTS) return false
        if (icon != other.icon) return false
        if (fileIdUrl != other.fileIdUrl) return false
        if (isMember != other.isMember) return false
        if (isAdmin != other.isAdmin) return false
        if (isMine != other.isMine) return false
        if (isPinned != other.isPinned) return false
        if (muteTS != other.muteTS) return false
        if (muteValue != other.muteValue) return false
        if (callToOwnerEnabled != other.callToOwnerEnabled) return false
        if (chatWithOwnerEnabled != other.chatWithOwnerEnabled) return false
        if (unreadCount != other.unreadCount) return false
        if (isFromTop != other.isFromTop) return false
        if (draftMessage != other.draftMessage) return false

        return true
    }

    /**
     * Folds each property with the 31 multiplier in the same order as equals; null strings add 0
     * and booleans add 1 or 0, so equal entities always give equal hashes.
     */
    override fun hashCode(): Int {
        var result = channelId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + categoryId.hashCode()
        result = 31 * result + subcategoryId.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + (channelPublicLink?.hashCode() ?: 0)
        result = 31 * result + (channelPrivateLink?.hashCode() ?: 0)
        result = 31 * result + subscribersCount.hashCode()
        result = 31 * result + (if (isOwner) 1 else 0)
        result = 31 * result + lastUpdatedTS.hashCode()
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (fileIdUrl?.hashCode() ?: 0)
        result = 31 * result + (if (isMember) 1 else 0)
        result = 31 * result + (if (isAdmin) 1 else 0)
        result = 31 * result + (if (isMine) 1 else 0)
        result = 31 * result + (if (isPinned) 1 else 0)
        result = 31 * result + muteTS.hashCode()
        result = 31 * result + muteValue.hashCode()
        result = 31 * result + (if (callToOwnerEnabled) 1 else 0)
        result = 31 * result + (if (chatWithOwnerEnabled) 1 else 0)
        result = 31 * result + unreadCount
        result = 31 * result + (if (isFromTop) 1 else 0)
        result = 31 * result + (draftMessage?.hashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * Categories, icon, pin, mute and unread fields keep their defaults here, and isMine
         * follows isOwner.
         */
        fun fromJoinedRoomInfo(joinedRoomInfo: JoinedRoomInfo): ChannelEntity {
            // A code outside 1..3 yields STRANGER, so all three role flags come out false.
            val role = Role.fromCode(joinedRoomInfo.role)
            return ChannelEntity(
                channelId = joinedRoomInfo.roomName,
                name = joinedRoomInfo.subject,
                description = joinedRoomInfo.description,
                channelPublicLink = joinedRoomInfo.link,
                channelPrivateLink = joinedRoomInfo.private_link,
                subscribersCount = joinedRoomInfo.count.toLongOrNull() ?: 0,
                lastUpdatedTS = joinedRoomInfo.update_ts.toLongOrNull() ?: System.currentTimeMillis(),
                callToOwnerEnabled = joinedRoomInfo.isdue_call != "0",
                chatWithOwnerEnabled = joinedRoomInfo.isdue_msg != "0",
                isMember = role.isMember,
                isAdmin = role.isAdmin,
                isOwner = role.isOwner
            )
        }

        /**
         * lastUpdatedTS stays 0 on this path, and the avatar file id fills fileIdUrl while icon
         * keeps its default.
         */
        fun fromServerChannel(serverChannel: ServerChannel): ChannelEntity {
            val role = Role.fromCode(serverChannel.role)

            return ChannelEntity(
                channelId = serverChannel.pid,
                name = serverChannel.subject,

                categoryId = serverChannel.categoryId,
                subcategoryId = serverChannel.subcategoryId,

                description = serverChannel.description ?: "",

                channelPublicLink = serverChannel.link,
                channelPrivateLink = serverChannel.privateLink,
                subscribersCount = serverChannel.subscribersCount.toLong(),
                callToOwnerEnabled = serverChannel.callToOwnerEnabled,
                chatWithOwnerEnabled = serverChannel.chatWithOwnerEnabled,
                fileIdUrl = serverChannel.avatarFileId,
                isMember = role.isMember,
                isAdmin = role.isAdmin,
                isOwner = role.isOwner
            )
        }



        /**
         * Returns true at the first differing server-owned field. Role flags, categoryId, pin,
         * mute, unread, draft and lastUpdatedTS are ignored, so a change only in those reports no
         * difference.
         */
        fun hasDiff(channelEntityLocal: ChannelEntity, channelEntityFromServer: ChannelEntity): Boolean {
            if (channelEntityLocal.name != channelEntityFromServer.name) return true
            if (channelEntityLocal.description != channelEntityFromServer.description) return true
            if (channelEntityLocal.fileIdUrl != channelEntityFromServer.fileIdUrl) return true
            if (channelEntityLocal.channelPublicLink != channelEntityFromServer.channelPublicLink) return true
            if (channelEntityLocal.channelPrivateLink != channelEntityFromServer.channelPrivateLink) return true
            if (channelEntityLocal.subscribersCount != channelEntityFromServer.subscribersCount) return true
            if (channelEntityLocal.subcategoryId != channelEntityFromServer.subcategoryId) return true
            if (channelEntityLocal.callToOwnerEnabled != channelEntityFromServer.callToOwnerEnabled) return true
            if (channelEntityLocal.chatWithOwnerEnabled != channelEntityFromServer.chatWithOwnerEnabled) return true
            return false
        }

        /**
         * Marks an entity with no category; fromJoinedRoomInfo always leaves both ids at these
         * values.
         */
        const val NO_CATEGORY_ID = -1L
        const val NO_SUB_CATEGORY_ID = -1L
        /**
         * Code 0 is not matched by Role.fromCode, so it maps to STRANGER.
         */
        const val NO_ROLE = 0
    }

    /**
     * The flags nest: an owner is also admin and member, an admin is also a member, and a
     * subscriber is only a member.
     */
    private enum class Role(val isMember: Boolean, val isAdmin: Boolean, val isOwner: Boolean) {
        STRANGER(false, false, false),
        OWNER(true, true, true),
        ADMIN(true, true, false),
        SUBSCRIBER(true, false, false);

        companion object {
            /**
             * 1 is owner, 2 is admin and 3 is subscriber; every other value, including negatives,
             * falls to STRANGER.
             */
            fun fromCode(role: Int): Role {
                return when (role) {
                    1 -> OWNER
                    2 -> ADMIN
                    3 -> SUBSCRIBER
                    else -> STRANGER
                }
            }
        }
    }
}
