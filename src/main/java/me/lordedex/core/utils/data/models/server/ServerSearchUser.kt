/*
 * Holds a user search result: username, search text and search type, with optional profile fields
 * defaulting to null.
 */
package me.lordedex.core.utils.data.models.server

data class ServerSearchUser(
    val username: String,
    val search: String,
    val searchType: String,
    val firstName: String? = null,
    val lastName: String? = null,
    val avatar: String? = null,
    val nickname: String? = null
)
