package permissions

import android.Manifest
import androidx.fragment.app.Fragment
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.fondesa.kpermissions.extension.send

/**
 * Runs the action once the microphone may be used (asking for it when it may not).
 */
fun withCallPermissions(fragment: Fragment, action: () -> Unit) =
    withPermissions(fragment, action, Manifest.permission.RECORD_AUDIO)

/**
 * Runs the action once the microphone and the camera may be used.
 */
fun withVideoCallPermissions(fragment: Fragment, action: () -> Unit) =
    withPermissions(fragment, action, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)

/**
 * Asks for the phone book: the rationale callback when the user should be told why, the granted
 * callback once it is given.
 */
fun withContactsPermission(fragment: Fragment, onRationale: () -> Unit, onGranted: () -> Unit) =
    ContactsPermissions.requestReadContacts(fragment, onRationale, onGranted)

private fun withPermissions(fragment: Fragment, action: () -> Unit, vararg permissions: String) {
    val first = permissions.first()
    val others = permissions.drop(1).toTypedArray()
    fragment.permissionsBuilder(first, *others).build().send { result ->
        if (result.allGranted()) action()
    }
}
