/*
 * Exposes the profiles table as a Room view that keeps every profile column and adds two
 * upper-cased name strings, search_name and revert_search_name, so a name can be matched in either
 * order. Room fills the constructor by column name, so each @ColumnInfo name must be a profiles
 * column reached through * or one of the two computed aliases.
 */
package me.lordedex.core.utils.data.models.db.user_search

import androidx.room.ColumnInfo
import androidx.room.DatabaseView

/**
 * The view name is TABLE_NAME_CONTACTS put through a string template, and Room builds the view
 * from viewRequest.
 */
@DatabaseView(
    viewName = "$TABLE_NAME_CONTACTS",
    value = ContactView.viewRequest
)
class ContactView (
    @ColumnInfo(name = PROFILE_ID) var id: String = "",
    @ColumnInfo(name = SEARCH_NAME_VALUE) var searchName: String = "",
    @ColumnInfo(name = REVERT_SEARCH_NAME_VALUE) var revertSearchName: String = "",
    @ColumnInfo(name = PROFILE_IS_LORDEDEX) var isLordedex: Boolean,
    @ColumnInfo(name = PROFILE_IS_IN_CONTACT_LIST) var isInMyContactList: Boolean,
    @ColumnInfo(name = PROFILE_IS_BLOCKED) var isBlocked: Int,
    @ColumnInfo(name = PROFILE_FIRST_NAME) var firstName: String,
    @ColumnInfo(name = PROFILE_LAST_NAME) var lastName: String,
    @ColumnInfo(name = PROFILE_PHONE_BOOK_FIRST_NAME) val phoneBookFirstName: String,
    @ColumnInfo(name = PROFILE_PHONE_BOOK_LAST_NAME) val phoneBookLastName: String,
    @ColumnInfo(name = PROFILE_NICK_NAME) val nickname: String,
    @ColumnInfo(name = PROFILE_AVATAR_PATH) var avatarPath: String? = "",
    @ColumnInfo(name = PROFILE_AVATAR_FILE_ID) var avatarFileId: String? = ""
) {

    companion object {
        const val TABLE_NAME_VIEW = TABLE_NAME_CONTACTS
        /**
         * Derives a second name by appending _fts to the contacts view name; TABLE_NAME_VIEW is
         * the view name itself.
         */
        const val TABLE_NAME_FTS = "${TABLE_NAME_CONTACTS}_fts"

        /**
         * The name falls back from phone-book names to profile names to nickname, and TRIM drops
         * the joining space when one half is empty. Phone-book 'Ann' with '' gives ANN in both
         * columns. Empty phone-book names with firstName 'John' and lastName 'Smith' give JOHN
         * SMITH and SMITH JOHN.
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
