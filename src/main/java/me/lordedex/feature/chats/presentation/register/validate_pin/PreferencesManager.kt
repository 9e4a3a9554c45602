package me.lordedex.feature.chats.presentation.register.validate_pin

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Small values the registration keeps between launches.
 */
@Singleton
class PreferencesManager @Inject constructor(@ApplicationContext context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * The PIN last received while the PIN screen was away, to be submitted when it returns.
     */
    fun getLastPin(): String = preferences.getString(KEY_LAST_PIN, "").orEmpty()

    fun setLastPin(pin: String) {
        preferences.edit().putString(KEY_LAST_PIN, pin).apply()
    }

    companion object {
        private const val PREFERENCES = "registration"
        private const val KEY_LAST_PIN = "last_pin"
    }
}
