package debugtools

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import logging.Logger
import timber.log.Timber
import javax.inject.Inject

class SetupDebugToolsInteractor @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * The debug log a support mail attaches when it exists (in the cache, which the file provider
     * shares).
     */
    val logFile: File get() = File(context.cacheDir, "debug.log")

    fun setupLogging() {
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
    }

    /**
     * No crash reporting service is linked into this build: an uncaught exception is logged, then
     * handed to the handler that was installed before.
     */
    fun setupCrashReporting() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Logger.error(throwable, "uncaught in thread ${thread.name}")
            previous?.uncaughtException(thread, throwable)
        }
    }

    /**
     * The debug menu belongs to debug builds only.
     */
    fun setupDebugMenu() {
        Logger.debug("-> no debug menu in this build")
    }
}
