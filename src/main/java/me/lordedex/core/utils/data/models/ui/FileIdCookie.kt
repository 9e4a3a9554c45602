package me.lordedex.core.utils.data.models.ui

/**
 * Represents a file's file ID and the cookie associated with the request.
 */
data class FileIdCookie(
    val fileId: String,
    val cookie: String
)
