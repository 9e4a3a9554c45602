package me.lordedex.feature.chats.presentation.virtual_numbers

/**
 * A virtual number's state on the server, which takes it by its ordinal.
 */
enum class VirtualNumberState {
    AUTORENEWAL_ENABLED_STATE_ACTIVE,
    AUTORENEWAL_ENABLED_STATE_DISABLED,
    DELETED
}
