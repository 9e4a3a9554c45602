/*
 * Holds a virtual number record in which every field is optional and defaults to null.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerVirtualNumber(
  val numberId: Int? = null,
  val number: String? = null,
  val orderDate: String? = null,
  val stopDate: String? = null,
  val period: Int? = null,
  val cost: Double? = null,
  val status: Int? = null
)
