/*
 * Plain holder for three required image strings: avatar, banner and icon.
 */
package me.lordedex.core.utils.data.models.server.http.stickers

data class ServerImages(
    val avatar: String,
    val banner: String,
    val icon: String
)
