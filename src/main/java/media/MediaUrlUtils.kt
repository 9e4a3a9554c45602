package media

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File
import java.io.IOException
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Links of the app's pages and of files kept on the file server: a file is addressed by its id
 * under baseUrl.
 */
object MediaUrlUtils {

    private const val PRIVACY_URL = "https://messenger.example/privacy/"

    /**
     * Where the file server answers. Tests and the start-up point it at the local server.
     */
    @JvmStatic
    var baseUrl: String = "http://127.0.0.1:8080/files/"

    fun getPrivacyPath(): String = PRIVACY_URL

    fun getPolicyUrl(): String = PRIVACY_URL

    fun url(fileId: String): String = baseUrl + fileId

    fun buildRemotePath(fileId: String): String = url(normalize(fileId))

    /**
     * Puts the file on the file server under the id; throws when the server does not take it.
     */
    fun upload(client: OkHttpClient, file: File, fileId: String) {
        val request = Request.Builder().url(url(fileId)).put(file.asRequestBody()).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("file $fileId: HTTP ${response.code}")
        }
    }

    /**
     * A link or a bare id, reduced to the file id. Null gives "".
     */
    fun normalize(link: String?): String = link?.substringAfterLast('/') ?: ""
}

fun Context.openInBrowser(url: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        Logger.warn(e, "-> no browser for %s", url)
    }
}
