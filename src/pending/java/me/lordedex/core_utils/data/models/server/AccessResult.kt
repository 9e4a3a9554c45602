/*
 * File id and format, both nullable; size defaults to -1.
 */
package me.lordedex.core_utils.data.models.server

data class AccessResult(
    val fileId: String?,
    val fileFormat: String?,
    val size: Long? = -1
)
