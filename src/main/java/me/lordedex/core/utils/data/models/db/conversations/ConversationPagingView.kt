/*
 * Holds one conversation row for UI lists, combining the conversation's own fields with name and
 * avatar data from the matching profile or group, and fulfils the ConversationChatView contract.
 * The stored message type is an ordinal, which lastMessageIsService compares against room-event
 * types. The companion query supplies the joined columns, including the derived group flag and
 * avatar file id.
 */
package me.lordedex.core.utils.data.models.db.conversations

import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.ui.dialog.mute.MuteOption

/**
 * Entity for getting local AppDatabased of all conversation for UI package
 * */
data class ConversationPagingView(
    override val id: String = "",
    override val msg: String = "",
    override val msgType: Int = MessageType.TXT.ordinal,
    override val countUnreadMsg : Int? = 0,
    override val isPinned : Boolean = false,
    override val muteValue: MuteOption = MuteOption.NOT_MUTED,
    override val muteTS: Long = 0,
    override val lastUpdateDate: Long = 0,
    override val profileFirstName: String? = "",
    override val profileLastName: String? = "",
    override val phoneBookFirstName: String? = "",
    override val phoneBookLastName: String? = "",
    override val nickname: String? = "",
    override val profileAvatarPath: String? = "",
    override val groupTitle: String? = "",
    override val groupAvatarPath: String? = "",
    override val avatarFileId: String? = "",
    override val isGroup: Boolean,
    override val from: String? = "",
    override val sourceMsgInfo: String?,
    override val draftMessage: String?,
) : ConversationChatView{
    /**
     * True only when msgType equals one of six room-event ordinals, e.g. JOIN_ROOM.ordinal gives
     * true, while the default TXT ordinal gives false; reordering MessageType would change which
     * stored values match.
     */
    override fun lastMessageIsService() : Boolean{
        return msgType == MessageType.KICK_ROOM.ordinal ||
                msgType == MessageType.JOIN_ROOM.ordinal ||
                msgType == MessageType.CHANGE_ROOM_AVATAR.ordinal ||
                msgType == MessageType.LEAVE_ROOM.ordinal ||
                msgType == MessageType.ROOM_UPDATE.ordinal ||
                msgType == MessageType.CHANGE_ROOM.ordinal
    }
    companion object{
        /**
         * Both LEFT JOINs keep every conversation, even one without a profile or group row. When a
         * group row matches, is_group becomes 1 and fileId takes the group's avatarFileId;
         * otherwise is_group is 0 and fileId takes the profile's, which is null if no profile
         * matched.
         */
        const val viewRequest = """SELECT
                *,
                CASE WHEN groups.groupId NOT NULL THEN 1 ELSE 0 END as is_group,
                CASE WHEN groups.groupId NOT NULL THEN groups.avatarFileId ELSE profiles.avatarFileId END as fileId
            FROM conversations
                LEFT JOIN profiles ON profiles.idProfile = conversations.conv_jid
                LEFT JOIN groups ON groups.groupId = conversations.conv_jid"""
    }
}
