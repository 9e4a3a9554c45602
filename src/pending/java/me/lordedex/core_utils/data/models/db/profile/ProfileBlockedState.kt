package me.lordedex.core_utils.data.models.db.profile

enum class ProfileBlockedState {
    NON_BLOCKED, BLOCKED;
}
