package analytics

/**
 * The screens the analytics hear about.
 */
object Analytics {

    enum class Screen {
        FINISH_REGISTER,
        PROFILE,
        CHANNEL
    }

    fun trackScreen(screen: Screen) {
        AnalyticsTracker.logEvent("screen_" + screen.name.lowercase())
    }
}
