/*
 * Defines a read-only Room view that lists every profile and every group not marked deleted as
 * rows of one shape, each carrying its conversation data when one exists. Room binds the
 * constructor to the query's column aliases by name, so the SQL and the constructor must change
 * together. Rows implement ConversationChatView, so callers can handle person rows and group rows
 * through the same interface, with isGroup telling them apart.
 */
package me.lordedex.core.utils.data.models.db.user_search

import androidx.room.ColumnInfo
import androidx.room.DatabaseView
import me.lordedex.core.utils.data.models.db.conversations.ConversationChatView
import me.lordedex.core.utils.data.models.db.message.MessageType

/**
 * UNION ALL needs both branches to return the same number of columns in the same order, which is
 * why the group branch fills the phone-book names and nickname with ''. It also keeps every row
 * from both branches without removing duplicates. The isDeleted = 0 filter applies only to the
 * group branch, so profiles are never filtered.
 */
@DatabaseView(
    viewName = "$TABLE_NAME_CONVERSATIONS",
    value = ConversationView.viewRequest
)
/**
 * In group rows the shared columns change meaning: id holds the group id, profileFirstName holds
 * the title and profileLastName holds the description. conversationId, msg and msgId are nullable
 * because both branches use LEFT JOIN. A profile or group with no conversation still yields a row,
 * with NULL conversation columns.
 */
class ConversationView(
    @ColumnInfo(name = CONVERSATION_IS_GROUP) override val isGroup: Boolean,
    @ColumnInfo(name = CONVERSATION_CONV_JID) var conversationId: String?,
    @ColumnInfo(name = CONVERSATION_MSG_TEXT) override var msg: String?,
    @ColumnInfo(name = CONVERSATION_MESSAGE_TYPE) override var msgType: Int = MessageType.TXT.ordinal,
    @ColumnInfo(name = CONVERSATION_MESSAGE_ID) var msgId: String?,
    @ColumnInfo(name = CONVERSATION_UNREAD_COUNT) override var countUnreadMsg: Int? = 0,
    @ColumnInfo(name = CONVERSATION_IS_PINNED) override var isPinned: Boolean = false,
    @ColumnInfo(name = CONVERSATION_UPDATE_DATE) override var lastUpdateDate: Long = 0L,
    @ColumnInfo(name = "from") override val from: String? = "",
    @ColumnInfo(name = "idProfileOrGroup") override var id: String = "",
    @ColumnInfo(name = "firstNameOrTitle") override var profileFirstName: String? = "",
    @ColumnInfo(name = "lastNameOrDescription") override var profileLastName: String? = "",
    @ColumnInfo(name = PROFILE_PHONE_BOOK_FIRST_NAME)
    override val phoneBookFirstName: String,
    @ColumnInfo(name = PROFILE_PHONE_BOOK_LAST_NAME)
    override val phoneBookLastName: String,
    @ColumnInfo(name = PROFILE_NICK_NAME) override val nickname: String,
    @ColumnInfo(name = PROFILE_AVATAR_PATH) override var profileAvatarPath: String? = "",
    @ColumnInfo(name = "fileId") override var avatarFileId: String? = "",
    @ColumnInfo(name = SEARCH_NAME_VALUE) var searchName: String,
    @ColumnInfo(name = REVERT_SEARCH_NAME_VALUE) var revertSearchName: String,
    @ColumnInfo(name = MESSAGE_SOURCE_INFO) override val sourceMsgInfo: String?,
    @ColumnInfo(name = CONVERSATION_DRAFT_MESSAGE) override val draftMessage: String?
) : ConversationChatView {

    // Room membership and room update events are service messages
    override fun lastMessageIsService(): Boolean = when (msgType) {
        // msgType holds a MessageType ordinal, as its TXT.ordinal default shows, so the cases
        // compare ordinals. Any other value, including TXT, counts as a regular message.
        MessageType.KICK_ROOM.ordinal,
        MessageType.JOIN_ROOM.ordinal,
        MessageType.CHANGE_ROOM_AVATAR.ordinal,
        MessageType.LEAVE_ROOM.ordinal,
        MessageType.ROOM_UPDATE.ordinal,
        MessageType.CHANGE_ROOM.ordinal -> true
        else -> false
    }

    companion object {
        /**
         * The view reuses the TABLE_NAME_CONVERSATIONS name.
         */
        const val TABLE_NAME_VIEW = TABLE_NAME_CONVERSATIONS
        /**
         * Derives a second name by appending _fts to the conversations view name.
         */
        const val TABLE_NAME_FTS = "${TABLE_NAME_CONVERSATIONS}_fts"

        /**
         * A conversation appears only if its conv_jid matches a profile uid or a group id. `from`
         * is quoted because FROM is an SQL keyword. Profile search names fall back from phone-book
         * names to profile names to nickname: phone-book 'Ann' and 'Lee' give ANN LEE and LEE ANN.
         * Group search names join title and description, and IFNULL keeps a NULL half from making
         * the whole string NULL. Title 'Team' with a NULL description gives TEAM in both columns
         * after TRIM, while description 'Chat' gives TEAM CHAT and CHAT TEAM.
         */
        const val viewRequest = "SELECT\n" +
                "                0 as is_group,\n" +
                "                conversations.conv_jid as conv_jid,\n" +
                "                conversations.lastMessageText as lastMessageText,\n" +
                "                conversations.lastMessageType as lastMessageType,\n" +
                "                conversations.lastMessageId as lastMessageId,\n" +
                "                conversations.unreadCount as unreadCount,\n" +
                "                conversations.isPinned as isPinned,\n" +
                "                conversations.lastUpdateDate as lastUpdateDate,\n" +
                "                conversations.`from` as `from`,\n" +
                "                conversations.draftMessage as draftMessage,\n" +
                "                profiles.idProfile as idProfileOrGroup,\n" +
                "                profiles.firstName as firstNameOrTitle,\n" +
                "                profiles.lastName as lastNameOrDescription,\n" +
                "                profiles.phoneBookFirstName as phoneBookFirstName,\n" +
                "                profiles.phoneBookLastName as phoneBookLastName,\n" +
                "                profiles.nickname as nickname,\n" +
                "                profiles.avatarPath as avatarPath,\n" +
                "                profiles.avatarFileId as fileId,\n" +
                "                UPPER(CASE\n" +
                "                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n" +
                "                        THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n" +
                "                    WHEN firstName != '' OR lastName != ''\n" +
                "                        THEN TRIM(firstName || ' ' || lastName)\n" +
                "                    ELSE nickname\n" +
                "                END) as search_name,\n" +
                "                UPPER(CASE\n" +
                "                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n" +
                "                        THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n" +
                "                    WHEN firstName != '' OR lastName != ''\n" +
                "                        THEN TRIM(lastName || ' ' || firstName)\n" +
                "                    ELSE nickname\n" +
                "                END) as revert_search_name\n" +
                "            FROM profiles\n" +
                "                LEFT JOIN conversations ON profiles.uid = conversations.conv_jid\n" +
                "\n" +
                "            UNION ALL\n" +
                "\n" +
                "            SELECT\n" +
                "                1 as is_group,\n" +
                "                conversations.conv_jid as conv_jid,\n" +
                "                conversations.lastMessageText as lastMessageText,\n" +
                "                conversations.lastMessageType as lastMessageType,\n" +
                "                conversations.lastMessageId as lastMessageId,\n" +
                "                conversations.unreadCount as unreadCount,\n" +
                "                conversations.isPinned as isPinned,\n" +
                "                conversations.lastUpdateDate as lastUpdateDate,\n" +
                "                conversations.`from` as `from`,\n" +
                "                conversations.draftMessage as draftMessage,\n" +
                "                groups.groupId as idProfileOrGroup,\n" +
                "                groups.title as firstNameOrTitle,\n" +
                "                groups.description as lastNameOrDescription,\n" +
                "                '' as phoneBookFirstName,\n" +
                "                '' as phoneBookLastName,\n" +
                "                '' as nickname,\n" +
                "                groups.avatarLocal as avatarPath,\n" +
                "                groups.avatarFileId as fileId,\n" +
                "                UPPER(TRIM( IFNULL(title, '') || ' ' || IFNULL(description, '') )) as search_name,\n" +
                "                UPPER(TRIM( IFNULL(description, '') || ' ' || IFNULL(title, '') )) as revert_search_name\n" +
                "            FROM groups\n" +
                "                LEFT JOIN conversations ON groups.groupId = conversations.conv_jid \n" +
                "            WHERE groups.isDeleted = 0  \n" +
                "                "
    }
}
