package me.lordedex.feature.chats.presentation.profile

/**
 * The screens whose showing is tracked.
 */
object ScreenTracker {
    enum class PAGES {
        PROFILE
    }
}
