/*
 * A subcategory record; when totalCount or channels are not supplied, the constructor defaults are
 * zero and an empty list.
 */
package me.lordedex.core.utils.data.models.server.http.channels

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubCategory(
  val id: Int,
  val name: String,
  val totalCount: Int = 0,
  val channels: List<Channel> = emptyList()
)
