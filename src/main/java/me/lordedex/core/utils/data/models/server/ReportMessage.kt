/*
 * Immutable report record; msgId may be omitted and then defaults to null.
 */
package me.lordedex.core.utils.data.models.server

data class ReportMessage(
    val msgId: String? = null,
    val pid: String,
    val type: ReportAction,
    val description: String
)
