package me.lordedex.core.utils.data.models.ui

/**
 * Wrapper class for a string that should be colorized in a certain color (identified by its int value)
 *
 * @property[string] "The base string"
 * @property[colorInt] "The int value that we want to colorize this string with"
 *
 */
data class ColorizeStringData(
    val string: String,
    val colorInt: Int
)
