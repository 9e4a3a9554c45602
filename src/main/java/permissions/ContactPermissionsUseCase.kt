package permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Whether the app may read the phone book, and which screen last asked for it.
 */
class ContactPermissionsUseCase @Inject constructor(@ApplicationContext private val context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun isPermissionGranted(screen: String): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED

    fun requestPermission(screen: String) {
        preferences.edit().putBoolean(KEY_REQUESTED_PREFIX + screen, true).apply()
    }

    private companion object {
        const val PREFERENCES = "contact_permissions"
        const val KEY_REQUESTED_PREFIX = "requested_"
    }
}
