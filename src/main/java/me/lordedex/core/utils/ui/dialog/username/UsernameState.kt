package me.lordedex.core.utils.ui.dialog.username

/**
 * The verdict on a typed username: not checked yet, malformed, free, taken, or the check failed.
 */
enum class UsernameState {
    DEFAULT,
    INVALID,
    VALID,
    ALREADY_EXIST,
    ERROR
}
