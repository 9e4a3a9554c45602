/*
 * Immutable value holder pairing a category's name with its own id and categoryId.
 */
package me.lordedex.core_utils.data.models.server.http.channels

data class ResponseCategory (
    val categoryId: Int,
    val id: Int,
    val name: String
)
