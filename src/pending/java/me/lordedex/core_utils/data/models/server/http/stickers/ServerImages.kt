/*
 * Groups a pack's avatar, banner and icon image strings into one value.
 */
package me.lordedex.core_utils.data.models.server.http.stickers

data class ServerImages(
    val avatar: String,
    val banner: String,
    val icon: String
)
