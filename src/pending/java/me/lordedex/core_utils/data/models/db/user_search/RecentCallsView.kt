package me.lordedex.core_utils.data.models.db.user_search

/**
 * One recent-calls row for each called profile or group. isDeleted is always 0 for profiles, and
 * isLordedex is always 1 for groups.
 */
class RecentCallsView(
    var callId: String?,
    var status: Int = 0,
    var time: Long = -1,
    var startTime: Long = -1,
    var endTime: Long = -1,
    var isIncoming: Boolean = false,
    var isGroupCall: Boolean = false,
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
    companion object {
        /**
         * Both halves of the UNION ALL list the same columns in the same order, and the group half
         * fills the profile-only columns with ''. Profiles use a LEFT JOIN, so profile rows can
         * have NULL call columns. Groups use an INNER JOIN, so only groups with at least one call
         * appear. GROUP BY profiles.idProfile and call.e164number reduce each one's calls to one row, and SQLite
         * picks the call whose columns are kept. Group search names still include the description
         * even though lastNameOrDescription is ''. IFNULL makes a NULL groups.isDeleted count as
         * deleted (1).
         */
        const val viewRequest = "SELECT\n" +
                "            call.call_id as call_id,\n" +
                "            call.status as status,\n" +
                "            call.time as time,\n" +
                "            call.start_time as start_time,\n" +
                "            call.end_time as end_time,\n" +
                "            call.is_incoming as is_incoming,\n" +
                "            call.is_group_call as is_group_call,\n" +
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
                "            GROUP BY profiles.idProfile\n\n" +
                "            UNION ALL\n\n" +
                "            SELECT\n" +
                "            call.call_id as call_id,\n" +
                "            call.status as status,\n" +
                "            call.time as time,\n" +
                "            call.start_time as start_time,\n" +
                "            call.end_time as end_time,\n" +
                "            call.is_incoming as is_incoming,\n" +
                "            call.is_group_call as is_group_call,\n" +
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
