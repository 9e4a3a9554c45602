/*
 * Immutable pair of a file id and a cookie string, both required.
 */
package me.lordedex.core_utils.data.models.ui

data class FileIdCookie(val fileId: String, val cookie: String)
