/*
 * Describes a conference call and its members. Each member exposes idProfile, which is computed
 * from userId by JidUtils.normalize on every access and is not stored.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass
import utils.JidUtils

@JsonClass(generateAdapter = true)
data class ServerConferenceCall(
    val startAt: Long,
    val uuid: String,
    val createdBy: String,
    val members: List<Member>
) {
    @JsonClass(generateAdapter = true)
    data class Member(
        val userId: String,
        val id: Int,
        val state: Int
    ) {
        val idProfile: String
            get() = JidUtils.normalize(userId)
    }
}
