/*
 * Describes a searchable contact row read from the profiles table: every profile column plus two
 * uppercased display names built in SQL. search_name puts the given name first, and
 * revert_search_name puts the family name first, so a query can match either order. Name sources
 * are tried in order: phone book names, then profile names, then nickname.
 */
package me.lordedex.core_utils.data.models.db.user_search

class ContactView(
    var id: String = "",
    var searchName: String = "",
    var revertSearchName: String = "",
    var isLordedex: Boolean,
    var isBlocked: Int,
    var firstName: String,
    var lastName: String,
    val phoneBookFirstName: String,
    val phoneBookLastName: String,
    val nickname: String,
    var avatarPath: String? = "",
    var avatarFileId: String? = ""
) {
    companion object {
        /**
         * A name source counts as present if either of its two parts is non-empty, and TRIM drops
         * the space left by an empty part. Example: phone book names 'Ann' and '' give 'ANN' in
         * both orders.
         */
        const val viewRequest = "SELECT\n" +
                "                *,\n" +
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
                "            FROM profiles"
    }
}
