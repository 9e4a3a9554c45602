package me.lordedex.core.utils.ui.base

import android.content.pm.ActivityInfo

/** The orientation a screen asks of its activity. */
enum class ScreenOrientation(val value: Int) {
    UNSPECIFIED(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),
}
