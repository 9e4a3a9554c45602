/*
 * Builds a SQL view that lists every profile, paired with its latest call if it has one, and every
 * group that has at least one call, and keeps that SQL and the view's table names as constants.
 * The first SELECT starts from profiles with a LEFT JOIN on calls, so a profile with no calls
 * still yields one row with NULL call columns. The second SELECT starts from calls with an INNER
 * JOIN on groups, so a group appears only if some call's e164number equals its groupId. UNION ALL
 * joins the two halves without removing duplicates, and both halves give uppercase search_name and
 * revert_search_name columns for name lookup.
 */
package me.lordedex.core.utils.data.models.db.user_search

/**
 * Holds one row of the view; callId is nullable because a profile with no matching call gets NULL
 * for every call column from the LEFT JOIN.
 */
class RecentCallsView(
        var callId: String?,
        var status: Int = 0,
        var time: Long = -1,
        var startTime: Long = -1,
        var endTime: Long = -1,
        var isIncoming: Boolean = false,
        var isGroupCall: Boolean = false,
        var isVoip: Boolean = false,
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
        var isLordedex: Boolean = false,
        var isDeleted: Boolean = false
) {
    /**
     * Some view column aliases, such as idProfileOrGroup and fileId, differ from the property
     * names here (id, avatarFileId), and this class does no mapping between them.
     */
    companion object {
        /**
         * The FTS table name adds the suffix "_fts" to this name, giving "RecentCallsView_fts".
         */
        const val TABLE_NAME_VIEW = "RecentCallsView"
        const val TABLE_NAME_FTS = "${TABLE_NAME_VIEW}_fts"

        /**
         * Each half groups with MAX(call.time), and in SQLite the other bare call columns then
         * come from the row holding that maximum. For profiles, search_name uses phone-book names
         * if either one is non-empty, else the profile's own names, else nickname;
         * revert_search_name swaps the order. For example, firstName "John" and lastName "Doe"
         * with empty phone-book names give "JOHN DOE" and "DOE JOHN", and phone-book first name
         * "Ann" alone gives "ANN" both ways because TRIM drops the spare space. For groups, IFNULL
         * turns a NULL description into '', so title "Team" gives "TEAM". Groups get isLordedex 1,
         * and isDeleted 1 when their flag is NULL.
         */
        const val viewRequest = "SELECT\n" +
                        "            call.call_id as call_id,\n" +
                        "            call.status as status,\n" +
                        "            MAX(call.time) as time,\n" +
                        "            call.start_time as start_time,\n" +
                        "            call.end_time as end_time,\n" +
                        "            call.is_incoming as is_incoming,\n" +
                        "            call.is_group_call as is_group_call,\n" +
                        "            call.is_voip as is_voip,\n" +
                        "            profiles.idProfile as idProfileOrGroup,\n" +
                        "            profiles.firstName as firstNameOrTitle,\n" +
                        "            profiles.lastName as lastNameOrDescription,\n" +
                        "            profiles.phoneBookFirstName as phoneBookFirstName,\n" +
                        "            profiles.phoneBookLastName as phoneBookLastName,\n" +
                        "            profiles.nickname as nickname,\n" +
                        "            profiles.avatarPath as avatarPath,\n" +
                        "            profiles.avatarFileId as fileId,\n" +
                        "            UPPER(CASE\n" +
                        "                WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n" +
                        "                    THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n" +
                        "                WHEN firstName != '' OR lastName != ''\n" +
                        "                        THEN TRIM(firstName || ' ' || lastName)\n" +
                        "                ELSE nickname\n" +
                        "            END) as search_name,\n" +
                        "            UPPER(CASE\n" +
                        "                WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n" +
                        "                    THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n" +
                        "                WHEN firstName != '' OR lastName != ''\n" +
                        "                    THEN TRIM(lastName || ' ' || firstName)\n" +
                        "                ELSE nickname\n" +
                        "            END) as revert_search_name,\n" +
                        "            profiles.isLordedex as isLordedex,\n" +
                        "            0 as isDeleted\n" +
                        "            FROM profiles\n" +
                        "            LEFT JOIN calls as call ON profiles.idProfile = call.e164number\n" +
                        "            GROUP BY profiles.idProfile\n" +
                        "\n" +
                        "            UNION ALL\n" +
                        "\n" +
                        "            SELECT\n" +
                        "            call.call_id as call_id,\n" +
                        "            call.status as status,\n" +
                        "            MAX(call.time) as time,\n" +
                        "            call.start_time as start_time,\n" +
                        "            call.end_time as end_time,\n" +
                        "            call.is_incoming as is_incoming,\n" +
                        "            call.is_group_call as is_group_call,\n" +
                        "            call.is_voip as is_voip,\n" +
                        "            groups.groupId as idProfileOrGroup,\n" +
                        "            groups.title as firstNameOrTitle,\n" +
                        "            '' as lastNameOrDescription,\n" +
                        "            '' as phoneBookFirstName,\n" +
                        "            '' as phoneBookLastName,\n" +
                        "            '' as nickname,\n" +
                        "            groups.avatarLocal as avatarPath,\n" +
                        "            groups.avatarFileId as fileId,\n" +
                        "            UPPER(TRIM( IFNULL(title, '') || ' ' || IFNULL(description, '') )) as search_name,\n" +
                        "            UPPER(TRIM( IFNULL(description, '') || ' ' || IFNULL(title, '') )) as revert_search_name,\n" +
                        "            1 as isLordedex,\n" +
                        "            IFNULL(groups.isDeleted, 1) as isDeleted\n" +
                        "            FROM calls as call\n" +
                        "            INNER JOIN groups ON groups.groupId = call.e164number\n" +
                        "            GROUP BY call.e164number\n" +
                        "        "
    }
}
