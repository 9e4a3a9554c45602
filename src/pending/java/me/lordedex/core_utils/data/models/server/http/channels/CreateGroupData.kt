/*
 * Gathers group creation input in mutable fields; members starts as an empty list and the other
 * fields as null.
 */
package me.lordedex.core_utils.data.models.server.http.channels

data class CreateGroupData(var members: List<String> = arrayListOf(),
                           var avatar: String? = null,
                           var name: String? = null,
                           var description: String? = null)
