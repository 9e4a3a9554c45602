/*
 * Holds one row of the conversation list from a paged database query, joining each conversation
 * with its profile or group so one object carries the last message, unread count, pin and mute
 * state, and the names and avatars needed to show it. The SQL in the companion produces the joined
 * rows. isConversationTheSame compares the fields that affect a list row, equals compares every
 * field, and hashCode uses id alone. Mute state and display name are worked out on demand rather
 * than stored.
 */
package me.lordedex.core_utils.data.models.db.conversations

import core.app.common.AppPrefixHelper
import core.app.common.data.chat.mute.MuteValue
import me.lordedex.core_utils.data.models.db.message.MessageType

data class ConversationPagingView(
    val id: String = "",
    val msg: String = "",
    val msgType: Int = MessageType.TXT.ordinal,
    val countUnreadMsg: Int? = 0,
    val isPinned: Boolean = false,
    val muteValue: MuteValue = MuteValue.NOT_MUTED,
    val muteTS: Long = 0L,
    val lastUpdateDate: Long = 0,
    val profileFirstName: String? = "",
    val profileLastName: String? = "",
    val phoneBookFirstName: String? = "",
    val phoneBookLastName: String? = "",
    val nickname: String? = "",
    val profileAvatarPath: String? = "",
    val groupTitle: String? = "",
    val groupAvatarPath: String? = "",
    val avatarFileId: String? = "",
    val isGroup: Boolean,
    val from: String? = "",
    val sourceMsgInfo: String?,
) {


    companion object {
        /**
         * Left joins keep conversations that match neither a profile nor a group; then is_group is
         * 0 and fileId falls back to profiles.avatarFileId, which is null. When a group matches,
         * its avatar id wins over any profile's.
         */
        const val viewRequest = """SELECT
                *,
                CASE WHEN groups.groupId NOT NULL THEN 1 ELSE 0 END as is_group,
                CASE WHEN groups.groupId NOT NULL THEN groups.avatarFileId ELSE profiles.avatarFileId END as fileId
            FROM conversations
                LEFT JOIN profiles ON profiles.idProfile = conversations.conv_jid
                LEFT JOIN groups ON groups.groupId = conversations.conv_jid"""

        /**
         * Compares only the fields listed here, so a change to msgType, isGroup or only the name
         * fields leaves this true, unlike equals. Each branch stops at the first difference.
         */
        fun isConversationTheSame(
            oldItem: ConversationPagingView,
            newItem: ConversationPagingView,
        ) = when {
            oldItem.id != newItem.id -> false
            oldItem.msg != newItem.msg -> false
            oldItem.from != newItem.from -> false
            oldItem.countUnreadMsg != newItem.countUnreadMsg -> false
            oldItem.isPinned != newItem.isPinned -> false
            oldItem.muteValue != newItem.muteValue -> false
            oldItem.lastUpdateDate != newItem.lastUpdateDate -> false
            oldItem.muteTS != newItem.muteTS -> false
            oldItem.avatarFileId != newItem.avatarFileId -> false
            oldItem.profileAvatarPath != newItem.profileAvatarPath -> false
            oldItem.sourceMsgInfo != newItem.sourceMsgInfo -> false
            oldItem.groupTitle != newItem.groupTitle -> false
            oldItem.groupAvatarPath != newItem.groupAvatarPath -> false
            else -> true
        }
    }

    /**
     * Passes the time elapsed since muting to MuteValue.isMutedFor; for muteTS 1000 and a clock of
     * 61000 it passes 60000 ms. NOT_MUTED returns false without reading the clock.
     */
    private fun checkConversationMuted(value: MuteValue, muteTimestamp: Long): Boolean {
        if (value == MuteValue.NOT_MUTED) return false
        val current = System.currentTimeMillis()
        val passedSinceMute = current - muteTimestamp
        return MuteValue.isMutedFor(value, passedSinceMute)
    }

    fun isChannelCreator(): Boolean = false

    fun isSystem(): Boolean = false

    fun isOnline(): Boolean = false

    /**
     * Null phone-book names and a null nickname become empty strings before the call, while
     * profile names and groupTitle are passed on as they are and may be null.
     */
    fun getDisplayName(): String = AppPrefixHelper.buildDisplayName(
        id = id,
        profileFirstName = profileFirstName,
        profileLastName = profileLastName,
        phoneBookFirstName = phoneBookFirstName ?: "",
        phoneBookLastName = phoneBookLastName ?: "",
        nickname = nickname ?: "",
        isGroup = isGroup,
        groupTitle = groupTitle
    )


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ConversationPagingView

        if (id != other.id) return false
        if (msg != other.msg) return false
        if (msgType != other.msgType) return false
        if (from != other.from) return false
        if (countUnreadMsg != other.countUnreadMsg) return false
        if (isPinned != other.isPinned) return false
        if (muteValue != other.muteValue) return false
        if (muteTS != other.muteTS) return false
        if (lastUpdateDate != other.lastUpdateDate) return false
        if (profileFirstName != other.profileFirstName) return false
        if (profileLastName != other.profileLastName) return false
        if (phoneBookFirstName != other.phoneBookFirstName) return false
        if (phoneBookLastName != other.phoneBookLastName) return false
        if (nickname != other.nickname) return false
        if (profileAvatarPath != other.profileAvatarPath) return false
        if (groupTitle != other.groupTitle) return false
        if (groupAvatarPath != other.groupAvatarPath) return false
        if (avatarFileId != other.avatarFileId) return false
        if (isGroup != other.isGroup) return false
        if (sourceMsgInfo != other.sourceMsgInfo) return false

        return true
    }

    /**
     * Uses id alone, which stays consistent with equals because equal objects always share an id;
     * rows that differ only in other fields share a hash.
     */
    override fun hashCode(): Int = this.id.hashCode()

    /**
     * Recomputed from the system clock on every read, so the same object can report muted and
     * later unmuted.
     */
    val isMuted:Boolean get() = checkConversationMuted(muteValue, muteTS)

    fun lastMessageIsService(): Boolean {
        return this.msgType == MessageType.KICK_ROOM.ordinal ||
                this.msgType == MessageType.JOIN_ROOM.ordinal ||
                this.msgType == MessageType.CHANGE_ROOM_AVATAR.ordinal ||
                this.msgType == MessageType.LEAVE_ROOM.ordinal ||
                this.msgType == MessageType.ROOM_UPDATE.ordinal ||
                this.msgType == MessageType.CHANGE_ROOM.ordinal
    }
}
