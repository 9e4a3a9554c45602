/*
 * Two-value flag recording whether a profile is blocked.
 */
package me.lordedex.core.utils.data.models.db.profile

enum class ProfileBlockedState {
    NON_BLOCKED,
    BLOCKED
}
