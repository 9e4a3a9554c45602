/*
 * Wraps a single show flag, false by default, as a data class that compares by value.
 */
package me.lordedex.core_utils.data.models.adapter.channels

data class PayloadSendingError(val show: Boolean = false)
