package utils

/**
 * A stand-in for a value that must not reach the log as is: its length only.
 */
fun String.secure(): String = "<$length chars>"

/**
 * Epoch milliseconds as local date and time, e.g. "2024-03-01 14:05:09".
 */
fun Long.formatDateTime(): String =
    java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(java.util.Date(this))

/**
 * The text as a JSON array; null when it is not one.
 */
fun String.parseJsonArray(): org.json.JSONArray? = runCatching { org.json.JSONArray(this) }.getOrNull()
