/*
 * Enumerates five call states: not in call, connecting, joined, left and declined.
 */
package me.lordedex.core_utils.data.models.db.group

enum class GroupCallStatus { NOT_IN_CALL, CONNECTING, JOINED, LEFT, DECLINED }
