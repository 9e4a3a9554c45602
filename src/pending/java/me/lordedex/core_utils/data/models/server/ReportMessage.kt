/*
 * Holds a report payload pairing a message id and pid with a category and a description.
 */
package me.lordedex.core_utils.data.models.server

data class ReportMessage(
    val msgId: String? = null,
    val pid: String,
    val type: ReportAction,
    val description: String
)
