package analytics

import android.content.Context
import logging.Logger

/**
 * The app's analytics front. No analytics service is linked into this build, so events are
 * written to the log once initialize has run; before that they are dropped.
 */
object AnalyticsTracker {

    private var context: Context? = null

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun logEvent(name: String) {
        if (context == null) return
        Logger.info("#ANALYTICS >> $name")
    }
}
