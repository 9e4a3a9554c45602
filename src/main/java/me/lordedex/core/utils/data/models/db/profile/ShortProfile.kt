/*
 * Holds a profile's name and avatar fields, each defaulting to an empty string, and derives a
 * display name from them through JidUtils.
 */
package me.lordedex.core.utils.data.models.db.profile

import utils.JidUtils

data class ShortProfile(
    var idProfile         : String = "",
    var firstName         : String? = "",
    var lastName          : String? = "",
    val phoneBookFirstName: String  = "",
    val phoneBookLastName : String  = "",
    val nickname          : String  = "",
    var avatarPath : String? = "",
    var avatarFileId : String? = "") {

    /**
     * Null first or last names are passed on as empty strings.
     */
    fun displayName(): String = JidUtils.buildDisplayName(
        idProfile,
        firstName?:"", lastName?:"",
        phoneBookFirstName, phoneBookLastName,
        nickname, ProfileNamePriority.CONTACT_BOOK)
}
