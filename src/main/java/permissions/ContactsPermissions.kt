package permissions

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Asks for the phone book permission from a screen: the rationale callback runs when the system
 * says the user should be told why, the granted callback once it is given.
 */
object ContactsPermissions {

    fun requestReadContacts(fragment: Fragment, onRational: () -> Unit, onGranted: () -> Unit) {
        val permission = Manifest.permission.READ_CONTACTS
        when {
            ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED -> onGranted()
            fragment.shouldShowRequestPermissionRationale(permission) -> onRational()
            else -> {
                lateinit var launcher: ActivityResultLauncher<String>
                launcher = fragment.requireActivity().activityResultRegistry
                    .register("read_contacts", ActivityResultContracts.RequestPermission()) { granted ->
                        launcher.unregister()
                        if (granted) onGranted()
                    }
                launcher.launch(permission)
            }
        }
    }
}
