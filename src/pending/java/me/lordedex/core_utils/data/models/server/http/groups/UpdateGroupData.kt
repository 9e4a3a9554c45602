/*
 * Name, description and avatar are each optional and default to null when not passed.
 */
package me.lordedex.core_utils.data.models.server.http.groups

data class UpdateGroupData(
    val name: String?=null,
    val description: String?=null,
    val avatar: String?=null
)
