/*
 * Pairs a group call member's number with an id; both default to null.
 */
package me.lordedex.core_utils.data.models.server.engine

data class GroupCallJoinedMember(
    var number: String? = null,
    var id: Int? = null
)
