/*
 * Holds one participant's group call status and talking flag; both can be reassigned.
 */
package me.lordedex.core.utils.data.models

import me.lordedex.core.utils.data.models.db.group.GroupCallStatus

data class GroupCallUserStatus(
  var groupCallStatus: GroupCallStatus,
  var isTalking: Boolean
)
