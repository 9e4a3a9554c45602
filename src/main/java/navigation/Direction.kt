package navigation

/**
 * Directions that a navigation broadcast carries, by their upper-case tag.
 */
enum class Direction(val tag: String) {
    Ignored("IGNORED"),
    Main("MAIN"),
    ScreenTabs("SCREEN_TABS"),
    Welcome("WELCOME")
}
