package utils

import parsing.ServerLocationParser
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.zalrebex.lordedex.R
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import me.lordedex.core.utils.data.models.adapter.chat.ItemType

/**
 * Builds the intents that hand a message's text or file to another app, the file through the
 * app's file provider.
 */
class ShareOutUtils @Inject constructor(@ApplicationContext private val context: Context) {

    fun createShareIntent(path: String): Intent = createFileShareIntent(path, mimeTypeOf(path))

    fun createFileShareIntent(localPath: String, fileType: String): Intent {
        val uri: Uri = FileProvider.getUriForFile(context, context.packageName + ".provider", File(localPath))
        return Intent(Intent.ACTION_SEND).apply {
            type = fileType.ifEmpty { mimeTypeOf(localPath) }
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /** A location message's place (its msgInfo) shared as a geo: text; null when it names no place. */
    fun buildLocationIntent(msgInfo: String?): Intent? =
        msgInfo?.let { ServerLocationParser.parse(it) }?.let { createTextShareIntent("geo:${it.latitude},${it.longitude}") }

    fun createTextShareIntent(text: String): Intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }

    /** The chooser's title for an item of the type. */
    fun titleRes(type: ItemType): Int = when (type) {
        ItemType.IMG -> R.string.share_image_title
        ItemType.VIDEO -> R.string.share_video_title
        ItemType.FILE, ItemType.VOICE -> R.string.share_file_title
        else -> R.string.share
    }

    private fun mimeTypeOf(path: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(path).extension.lowercase()) ?: "*/*"
}
