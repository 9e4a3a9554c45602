/*
 * Holds one group call member's optional number and integer id.
 */
package me.lordedex.core.utils.data.models.server.engine

data class GroupCallJoinedMember(
    var number: String? = null,
    var id: Int? = null
)
