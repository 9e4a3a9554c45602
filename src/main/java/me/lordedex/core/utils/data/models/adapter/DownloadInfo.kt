/*
 * Describes a file to download, with a filename derived from the URI unless one is given.
 */
package me.lordedex.core.utils.data.models.adapter

import android.net.Uri

/**
 * The default filename is the URI's last path segment; if there is none and no name is passed,
 * construction throws IllegalArgumentException.
 */
data class DownloadInfo(
  val fileUri: Uri,
  val targetFilename: String = fileUri.lastPathSegment
    ?: throw IllegalArgumentException("file uri $fileUri is empty"),
  val description: String = ""
)
