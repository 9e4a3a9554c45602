/*
 * Pairs a string with an Int colour value; both are immutable and required.
 */
package me.lordedex.core_utils.data.models.ui

data class ColorizeStringData(
    val string: String,
    val colorInt: Int
)
