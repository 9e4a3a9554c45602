/*
 * Holds a category's id, count, name, channels and subcategories; the shown adapter requires every
 * property.
 */
package me.lordedex.core.utils.data.models.server.http.channels

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubCategoriesWithChannels(
  val id: Int,
  val totalCount: Int,
  val name: String,
  val channels: List<Channel>,
  val subcategories: List<SubCategory>,
)
