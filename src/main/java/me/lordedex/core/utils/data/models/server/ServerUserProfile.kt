/*
 * Holds a user profile in which only userId is required, and the other strings default to empty or
 * null.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerUserProfile(
  val uid: String? = "",
  val fileId: String? = "",
  val firstName: String? = "",
  val lastName: String? = "",
  val img: String? = "",
  val userId: String,
  val nickname: String? = null
)
