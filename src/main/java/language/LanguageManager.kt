package language

import android.content.Context
import java.util.Locale

/**
 * Keeps the language the UI is shown in: the one chosen in the app's settings, else the device's.
 */
class LanguageManager private constructor(private val context: Context?) {

    fun getCurrentLanguage(): String {
        val chosen = context?.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)?.getString(KEY_LANGUAGE, null)
        return chosen ?: Locale.getDefault().language
    }

    companion object {
        private const val PREFERENCES = "language"
        private const val KEY_LANGUAGE = "language"
        private var instance = LanguageManager(null)

        fun init(context: Context) {
            instance = LanguageManager(context.applicationContext)
        }

        fun getInstance(): LanguageManager = instance
    }
}
