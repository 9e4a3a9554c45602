package navigation

/**
 * Values of the "direction" extra of an intent that reopens the main activity.
 */
enum class NavigationDirection(val value: String) {
    Tabs("tabs"),
    Event("event")
}
