/*
 * Wraps a single flag for showing a sending error, off by default.
 */
package me.lordedex.core.utils.data.models.adapter.channels

data class PayloadSendingError(val show: Boolean = false)
