/*
 * Describes a conference call by start time, uuid, creator and its members, each with a user id,
 * numeric id and state.
 */
package me.lordedex.core_utils.data.models.server

import l.a.j.AppPrefixHelper

data class ServerConferenceCall(
    val startAt: Long,
    val uuid: String,
    val createdBy: String,
    val members: List<Member>
) {

    data class Member(
        val userId: String,
        val id: Int,
        val state: Int
    ) {
        /**
         * It is recomputed from userId on each read and, being outside the constructor, is left
         * out of equals, hashCode, copy and toString.
         */
        val idProfile: String
            get() = AppPrefixHelper.toProfileId(userId)
    }
}
