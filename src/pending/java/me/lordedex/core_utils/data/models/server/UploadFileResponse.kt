/*
 * Holds an uploaded file's id, format and size; nullable, defaulting empty or zero.
 */
package me.lordedex.core_utils.data.models.server

data class UploadFileResponse(
    var fileId: String? = "",
    var fileFormat: String? = "",
    var size: Long? = 0,
)
