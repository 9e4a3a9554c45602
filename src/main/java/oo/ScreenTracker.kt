package oo

/**
 * The screens whose showing is tracked.
 */
object ScreenTracker {
    enum class PAGES {
        PROFILE
    }
}
