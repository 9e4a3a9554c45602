/*
 * Holds a registration reply. Gson reads the JSON key newUser into isNewUser and the other fields
 * by their names.
 */
package me.lordedex.core_utils.data.models.server

import com.google.gson.annotations.SerializedName

data class RegistrationResult(
    var username: String?,
    var accessToken: String?,
    @SerializedName("newUser")
    var isNewUser: Boolean,
    var code: String? = "",
) {
}
