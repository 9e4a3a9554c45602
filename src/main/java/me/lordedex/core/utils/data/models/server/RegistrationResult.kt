/*
 * Registration response model: the JSON key "newUser" fills isNewUser, and code has a default
 * value.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegistrationResult(
  var username: String?, var accessToken: String?, @Json(
    name = "newUser"
  ) var isNewUser: Boolean, var code: String? = ""
)
