package logging

fun debug(message: String?) = Logger.debug(message)

fun logError(message: String?) = Logger.error(message)

fun Throwable.logThis() = Logger.error(this, message)
