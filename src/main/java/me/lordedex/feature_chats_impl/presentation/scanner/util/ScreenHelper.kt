package me.lordedex.feature_chats_impl.presentation.scanner.util

import android.content.Context
import android.content.res.Configuration

object ScreenHelper {

    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
