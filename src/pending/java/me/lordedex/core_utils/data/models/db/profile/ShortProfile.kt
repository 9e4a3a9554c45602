/*
 * Holds a compact profile and builds its display name from the id, own names, phone-book names and
 * nickname through AppPrefixHelper.buildFullName.
 */
package me.lordedex.core_utils.data.models.db.profile

import app.common.utils.AppPrefixHelper

data class ShortProfile(
    var idProfile: String = "",
    var firstName: String? = "",
    var lastName: String? = "",
    val phoneBookFirstName: String = "",
    val phoneBookLastName: String = "",
    val nickname: String = "",
    var avatarPath: String? = "",
    var avatarFileId: String? = ""
) {
    fun fullName(): String {
        // Null first or last names are passed as empty strings, so the helper gets only non-null
        // values.
        return AppPrefixHelper.buildFullName(
            idProfile,
            firstName ?: "",
            lastName ?: "",
            phoneBookFirstName,
            phoneBookLastName,
            nickname
        )
    }
}
