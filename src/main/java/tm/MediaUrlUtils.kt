package tm

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import logging.Logger

object MediaUrlUtils {

    private const val PRIVACY_URL = "https://messenger.example/privacy/"

    fun getPrivacyPath(): String = PRIVACY_URL

    fun getPolicyUrl(): String = PRIVACY_URL
}

fun Context.openInBrowser(url: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        Logger.warn(e, "-> no browser for %s", url)
    }
}
