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

    @JvmStatic
    fun logEvent(name: String, message: String) = logEvent("$name: $message")

    @JvmStatic
    fun sendEvent(name: String, vararg params: String) = logEvent(name + params.joinToString(prefix = " [", postfix = "]"))

    fun trackEvent(key: String, message: String? = null) = logEvent(if (message == null) key else "$key: $message")

    fun logTry(name: String, method: String) = logEvent(name, method)

    fun trackRegistration(name: String, method: String) = logEvent(name, method)

    fun logLogin(name: String, method: String, isNewUser: Boolean) = logEvent(name, "$method new user: $isNewUser")

    fun trackLogin(name: String, method: String, isNewUser: Boolean) = logLogin(name, method, isNewUser)
}
