package me.lordedex.feature.chats.presentation.recents

import android.content.Context
import android.os.PowerManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Whether to ask the user to exempt the app from battery optimizations: only while the system
 * still optimizes it and the user has not answered the prompt yet.
 */
class BatteryOptimizationsUseCase @Inject constructor(@ApplicationContext private val context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun shouldRequest(): Boolean {
        if (preferences.getBoolean(KEY_ANSWERED, false)) return false
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return !powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }

    fun onRequestAccepted() {
        preferences.edit().putBoolean(KEY_ANSWERED, true).apply()
    }

    private companion object {
        const val PREFERENCES = "battery_optimizations"
        const val KEY_ANSWERED = "answered"
    }
}
