/*
 * Immutable record of one message's like and dislike counts and its current like state.
 */
package me.lordedex.core_utils.data.models.server.http.channels

import h.g.c.y.c as SerializedName

data class ServerLikeModel(
    val msgId: String,
    val channelId: String?,
    @SerializedName("tumbState") val currentLikeState: Int?,
    val likes: Long?,
    val dislikes: Long?
)
