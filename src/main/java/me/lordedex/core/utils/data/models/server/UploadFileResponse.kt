/*
 * Holds three nullable mutable properties that default to empty strings and zero.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UploadFileResponse (var fileId : String? = "" ,var fileFormat : String? = "" , var size : Long? = 0)
