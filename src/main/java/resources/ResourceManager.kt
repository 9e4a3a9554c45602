package resources

import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.content.Intent
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.util.Date
import java.util.Locale
import me.lordedex.core.utils.data.models.adapter.chat.bottom.MediaData
import android.graphics.drawable.Drawable
import android.location.Geocoder
import android.media.AudioManager
import android.net.Uri
import android.os.PowerManager
import androidx.core.content.ContextCompat
import cache.CacheInteractor
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.zalrebex.lordedex.R
import java.io.File
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class ResourceManager @Inject constructor(@ApplicationContext private val context: Context) {

    fun getString(id: Int): String = context.getString(id)

    /** A place sent in a message, as a preview shows it: its address. */
    fun formatLocation(msgInfo: String?): String =
        me.lordedex.core.utils.data.location.ServerLocationParser.parse(msgInfo)?.address.orEmpty()

    fun getDrawable(id: Int): Drawable? = ContextCompat.getDrawable(context, id)

    /**
     * The file behind the Uri: a file Uri's own path, else a cache copy of its content; null when it can't be read.
     */
    fun getPathFromUri(uri: Uri): String? =
        if (uri.scheme == "file") uri.path else CacheInteractor(context).copyToCache(uri)?.absolutePath

    fun getAudioManager(): AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Keeps the CPU awake for the given time (a wake lock that releases itself).
     */
    fun keepAwake(millis: Long) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "lordedex:keepAwake").acquire(millis)
    }

    fun getFormattedString(id: Int, vararg args: Any): String = context.getString(id, *args)

    fun formatString(id: Int, vararg args: Any): String = context.getString(id, *args)

    /**
     * A plurals resource in the form the quantity takes (the quantity filled in); a string resource
     * with the quantity filled in.
     */
    fun getQuantityString(id: Int, quantity: Int): String =
        if (context.resources.getResourceTypeName(id) == "plurals") context.resources.getQuantityString(id, quantity, quantity)
        else context.getString(id, quantity)

    fun getColor(id: Int): Int = ContextCompat.getColor(context, id)

    /** "online" for a connected profile (0), else when it was last seen; empty when unknown. */
    fun formatLastOnline(lastOnline: Long, isShort: Boolean): String = when {
        lastOnline == 0L -> getString(R.string.online)
        lastOnline > 0L -> context.getString(
            R.string.last_seen_status,
            android.text.format.DateUtils.getRelativeTimeSpanString(
                lastOnline, System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS,
                if (isShort) android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE else 0
            )
        )
        else -> ""
    }

    val resources: Resources get() = context.resources

    fun getPackageName(): String = context.packageName

    val geocoder: Geocoder get() = Geocoder(context)

    fun toFileUri(path: String): String = Uri.fromFile(File(path)).toString()

    fun getLocationClient(): FusedLocationProviderClient? = LocationServices.getFusedLocationProviderClient(context)

    /**
     * Google sign-in needs the Google sign-in client, which this build does not carry.
     */
    fun isGoogleLoginAvailable(): Boolean = false

    fun isKnownError(s: String): Boolean = s.equals(getString(R.string.server_error_known), ignoreCase = true)

    fun isNetworkError(s: String): Boolean = s.contains(getString(R.string.NETWORK_ERROR_STUB), ignoreCase = true)

    fun getNetworkErrorMessage(): String = getString(R.string.ERROR_INTERNET_UNAVAILABLE)

    fun getServerErrorMessage(): String = getString(R.string.error_server)

    fun isLocationProhibitedMessage(message: String): Boolean =
        message.equals(getString(R.string.server_location_prohibited), ignoreCase = true)

    fun isCommonErrorMessage(message: String): Boolean =
        message.equals(getString(R.string.server_error_common), ignoreCase = true)

    fun getCommonErrorMessage(): String = getString(R.string.ERROR_UNKNOWN)

    fun isEmailErrorMessage(message: String): Boolean =
        message.equals(getString(R.string.server_email_error), ignoreCase = true)

    fun getLanguage(): String = Locale.getDefault().language

    fun getSystemService(name: String): Any? = context.getSystemService(name)

    fun getClipboardManager(): ClipboardManager? = context.getSystemService(ClipboardManager::class.java)

    /** The day of the time, in the device's date format. */
    fun formatDate(time: Long): String = android.text.format.DateFormat.getMediumDateFormat(context).format(Date(time))

    /** The device's pictures (or videos), newest first, a page of them from the offset on. */
    fun getMedia(isImage: Boolean, offset: Int): List<MediaData> =
        queryMedia(if (isImage) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI, isImage, offset)

    /** The pictures (or videos) among the device's downloads, newest first, a page of them from the offset on. */
    fun getDocuments(isImage: Boolean, offset: Int): List<MediaData> =
        queryMedia(MediaStore.Downloads.EXTERNAL_CONTENT_URI, isImage, offset)

    private fun queryMedia(collection: Uri, isImage: Boolean, offset: Int): List<MediaData> {
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATA)
        val mime = if (isImage) "image/%" else "video/%"
        val cursor = context.contentResolver.query(
            collection, columns, "${MediaStore.MediaColumns.MIME_TYPE} LIKE ?", arrayOf(mime),
            "${MediaStore.MediaColumns.DATE_ADDED} DESC",
        ) ?: return emptyList()
        return cursor.use {
            if (!it.moveToPosition(offset)) return emptyList()
            buildList {
                do {
                    add(MediaData(if (isImage) MediaData.TYPE_IMAGE else MediaData.TYPE_VIDEO, it.getString(1).orEmpty(), it.getString(2).orEmpty()))
                } while (size < MEDIA_PAGE && it.moveToNext())
            }
        }
    }

    fun getMediaMime(path: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(path).extension.lowercase()) ?: "*/*"

    /** A uri other apps may read the file by, shared with its type. */
    fun getContentUri(path: String, mime: String): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".provider", File(path)).also { shareTypes[it] = mime }

    private val shareTypes = HashMap<Uri, String>()

    /** Offers the file behind the uri to the apps that take its type. */
    fun startShare(uri: Uri) {
        val send = Intent(Intent.ACTION_SEND).setType(shareTypes[uri] ?: "*/*").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Opens the file behind the uri in an app that shows its type. */
    fun openFile(uri: Uri) {
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, shareTypes[uri] ?: "*/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(view, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private companion object {
        const val MEDIA_PAGE = 50
    }
}
