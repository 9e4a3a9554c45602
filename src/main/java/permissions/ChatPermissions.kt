package permissions

import android.Manifest
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.coroutines.sendSuspend
import com.fondesa.kpermissions.extension.permissionsBuilder
import kotlinx.coroutines.launch

/** Runs onGranted once the user has granted all the permissions; nothing when one is refused. */
private fun Fragment.requestPermissions(vararg permissions: String, onGranted: () -> Unit) {
    lifecycleScope.launch {
        val result = permissionsBuilder(permissions.first(), *permissions.drop(1).toTypedArray()).build().sendSuspend()
        if (result.allGranted()) onGranted()
    }
}

fun Fragment.requestCameraPermission(onGranted: () -> Unit) =
    requestPermissions(Manifest.permission.CAMERA, onGranted = onGranted)

fun Fragment.requestMicrophonePermission(onGranted: () -> Unit) =
    requestPermissions(Manifest.permission.RECORD_AUDIO, onGranted = onGranted)

fun Fragment.requestLocationPermission(onGranted: () -> Unit) =
    requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION, onGranted = onGranted)

fun Fragment.requestAudioCallPermissions(onGranted: () -> Unit) =
    requestPermissions(Manifest.permission.RECORD_AUDIO, onGranted = onGranted)

fun Fragment.requestVideoCallPermissions(onGranted: () -> Unit) =
    requestPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, onGranted = onGranted)

fun Fragment.requestStoragePermission(onGranted: () -> Unit) =
    requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, onGranted = onGranted)
