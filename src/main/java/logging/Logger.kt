package logging

import timber.log.Timber

/**
 * The app's log front: every part logs through these names (debug, d, info, warn ...), each with an
 * optional leading Throwable and String.format arguments. The lines go to Timber, so nothing is
 * written until a tree is planted (SetupDebugToolsInteractor.setupLogging).
 */
object Logger {
    @JvmStatic fun log(message: String?, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun trace(message: String?, vararg args: Any?) = Timber.v(message, *args)
    @JvmStatic fun v(message: String?, vararg args: Any?) = Timber.v(message, *args)
    @JvmStatic fun verbose(message: String?, vararg args: Any?) = Timber.v(message, *args)
    @JvmStatic fun d(message: String?, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun d(t: Throwable?, message: String?, vararg args: Any?) = Timber.d(t, message, *args)
    @JvmStatic fun dbg(message: String?, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun debug(message: String?, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun logArgs(message: String?, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun i(message: String?, vararg args: Any?) = Timber.i(message, *args)
    @JvmStatic fun info(message: String?, vararg args: Any?) = Timber.i(message, *args)
    @JvmStatic fun notice(message: String?, vararg args: Any?) = Timber.i(message, *args)
    @JvmStatic fun w(message: String?, vararg args: Any?) = Timber.w(message, *args)
    @JvmStatic fun w(t: Throwable?, message: String?, vararg args: Any?) = Timber.w(t, message, *args)
    @JvmStatic fun wrn(message: String?, vararg args: Any?) = Timber.w(message, *args)
    @JvmStatic fun warn(message: String?, vararg args: Any?) = Timber.w(message, *args)
    @JvmStatic fun warn(t: Throwable?, message: String?, vararg args: Any?) = Timber.w(t, message, *args)
    @JvmStatic fun warning(message: String?, vararg args: Any?) = Timber.w(message, *args)
    @JvmStatic fun e(message: String?, vararg args: Any?) = Timber.e(message, *args)
    @JvmStatic fun e(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)
    @JvmStatic fun error(message: String?, vararg args: Any?) = Timber.e(message, *args)
    @JvmStatic fun error(t: Throwable?) = Timber.e(t)
    @JvmStatic fun error(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)
    @JvmStatic fun logError(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)
    @JvmStatic fun exception(t: Throwable?) = Timber.e(t)
    @JvmStatic fun exception(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)
    @JvmStatic fun critical(message: String?, vararg args: Any?) = Timber.wtf(message, *args)
}

fun logE(message: String?) = Logger.error(message)

fun logDebug(message: String?) = Logger.debug(message)

fun logInfo(message: String?) = Logger.info(message)

fun logWarning(message: String?) = Logger.warning(message)
