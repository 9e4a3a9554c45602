package me.lordedex.core.utils.data.models.server.http.channels

/**
 * Group-creation input, with each instance getting its own empty members list.
 */
data class CreateGroupData(
    var members: MutableList<String> = ArrayList(),
    var avatar: String? = null,
    var name: String? = null,
    var description: String? = null
)
