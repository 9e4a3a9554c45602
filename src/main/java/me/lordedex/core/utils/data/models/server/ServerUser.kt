/*
 * Holds a new-user flag, an access token and a username together.
 */
package me.lordedex.core.utils.data.models.server

data class ServerUser(
    val newUser: Boolean,
    val accessToken: String,
    val username: String
)
