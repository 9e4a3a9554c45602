package resources

import android.content.Context
import android.content.res.Resources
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
}
