/*
 * Bundles one call record with an optional profile and an optional group.
 */
package me.lordedex.core_utils.data.models.db.call

import me.lordedex.core_utils.data.models.db.group.GroupEntity
import me.lordedex.core_utils.data.models.db.profile.ProfileEntity

data class Call(
    val callEntity : CallEntity,
    val profileEntity: ProfileEntity?,
    val group : GroupEntity?
)
