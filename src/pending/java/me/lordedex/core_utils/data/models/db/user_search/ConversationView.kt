/*
 * Describes one search row per profile and per group, joined with its conversation when one
 * exists, and reads a little about its last message. The SQL in the companion builds the rows: the
 * profile half and the group half share one column list, is_group tells them apart, and both
 * halves derive uppercased search names in forward and reversed order. lastMessageIsService
 * classifies the stored message type, and getLastUpdateDate_2 supplies a date when none is stored.
 */
package me.lordedex.core_utils.data.models.db.user_search

import me.lordedex.core_utils.data.models.db.message.MessageType

/**
 * The conversation fields are nullable because both query halves LEFT JOIN conversations, so a
 * profile or group with no conversation has NULL in every column from conv_jid through from.
 */
class ConversationView(
    val isGroup: Boolean,
    var conversationId: String?,
    var msg: String?,
    var msgType: Int? = MessageType.TXT.ordinal,
    var msgId: String?,
    var countUnreadMsg: Int? = 0,
    var isPinned: Boolean? = false,
    var lastUpdateDate: Long? = 0L,
    val from: String? = "",
    var id: String = "",
    var firstNameOrTitle: String? = "",
    var lastNameOrDescription: String? = "",
    val phoneBookFirstName: String,
    val phoneBookLastName: String,
    val nickname: String,
    var avatarPath: String? = "",
    var avatarFileId: String? = "",
    var searchName: String,
    var revertSearchName: String,
    val sourceMsgInfo: String?,
) {
    companion object {
        /**
         * UNION ALL pairs columns by position, so both halves must keep the same count and order,
         * and the group half fills the profile-only columns with ''. Profiles join conversations
         * on profiles.uid while groups join on groups.groupId, and a conversation that matches
         * neither never appears. Profile names follow the phone book, then profile name, then
         * nickname order: firstName 'John' and lastName 'Doe' with empty phone book names give
         * 'JOHN DOE' and 'DOE JOHN'. Group names use IFNULL, so title 'Team' with a NULL
         * description gives 'TEAM' in both orders after TRIM.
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
                "                LEFT JOIN conversations ON profiles.uid = conversations.conv_jid\n\n" +
                "            UNION ALL\n\n" +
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
                "                LEFT JOIN conversations ON groups.groupId = conversations.conv_jid\n" +
                "                "
    }

    fun lastMessageIsService(): Boolean {
        // The check compares ordinals, so the result depends on the stored integer matching
        // MessageType's declaration order. A null msgType falls to else and yields false.
        return when (msgType) {
            // Only these six room-event types count as service messages, and any other type,
            // including TXT, does not.
            MessageType.KICK_ROOM.ordinal,
            MessageType.JOIN_ROOM.ordinal,
            MessageType.CHANGE_ROOM_AVATAR.ordinal,
            MessageType.LEAVE_ROOM.ordinal,
            MessageType.ROOM_UPDATE.ordinal,
            MessageType.CHANGE_ROOM.ordinal -> true
            else -> false
        }
    }

    /**
     * A null date becomes the current time, so such rows read as the newest, and the value differs
     * on every call.
     */
    fun getLastUpdateDate_2(): Long {
        return lastUpdateDate ?: System.currentTimeMillis()
    }
}
