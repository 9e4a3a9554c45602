/*
 * Pairs a group identifier with a call identifier; both are immutable.
 */
package me.lordedex.core.utils.data.models

data class GroupCallInfo(
  val groupId: String,
  val callId: String
)
