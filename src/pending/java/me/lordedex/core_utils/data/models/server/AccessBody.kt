/*
 * Request body with four optional lists, each defaulting to null.
 */
package me.lordedex.core_utils.data.models.server

data class AccessBody(
    val pids: List<String>? = null,
    val gids: List<String>? = null,
    val usernames: List<String>? = null,
    val paths: List<String>? = null
)
