/*
 * Like and dislike counts for one message; currentLikeState is read from and written as the JSON
 * key tumbState.
 */
package me.lordedex.core.utils.data.models.server.http.channels

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerLikeModel(
        val msgId: String,
        val channelId: String?,
        @Json(name = "tumbState")
        val currentLikeState: Int?,
        val likes: Long?,
        val dislikes: Long?
)
