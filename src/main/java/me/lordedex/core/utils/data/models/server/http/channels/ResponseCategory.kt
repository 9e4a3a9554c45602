/*
 * Moshi-decoded category where id and name are required and categoryId is nullable.
 */
package me.lordedex.core.utils.data.models.server.http.channels

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResponseCategory(
    val categoryId: Int?,
    val id: Int,
    val name: String
)
