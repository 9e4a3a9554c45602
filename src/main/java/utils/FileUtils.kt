package utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * Picked files: the path of a file or media uri, or that the file has to be read through a stream.
 */
object FileUtils {

    /** The picked file's path and false; null and true when only a stream reads it. */
    fun nameByAuthority(context: Context, uri: Uri): Pair<String?, Boolean> {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path to false
        if (uri.authority == MediaStore.AUTHORITY) return realPath(context, uri) to false
        return null to true
    }
}

/** The file path the media store keeps for the uri; null when it keeps none. */
fun realPath(context: Context, uri: Uri): String? =
    context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
        if (it.moveToFirst()) it.getString(0) else null
    }
