package utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

/**
 * Where a picked document is: a file: link names its path; any other link is read through its
 * stream (second = true).
 */
object UriUtils {

    fun nameByAuthority(context: Context, uri: Uri): Pair<String?, Boolean> = when (uri.scheme) {
        ContentResolver.SCHEME_FILE -> uri.path to false
        else -> getFileName(context, uri) to true
    }
}

/** The name the document's provider gives it, or the link's last segment. */
fun getFileName(context: Context, uri: Uri): String? {
    context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(0)?.let { return it }
    }
    return uri.lastPathSegment
}
