package extensions

import android.view.View
import androidx.fragment.app.Fragment
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.anyPermanentlyDenied
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.fondesa.kpermissions.extension.send
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** Shows the button, or hides it, with the button's own animation. */
fun FloatingActionButton.setShown(shown: Boolean) = if (shown) show() else hide()

/** A click that does not repeat when the view is tapped again at once. */
fun View.setOnSafeClickListener(action: () -> Unit) = setDebouncedClick(action)

/** Sets the flow's value from the scope. */
fun <T> MutableStateFlow<T>.setIn(scope: CoroutineScope, value: T) {
    scope.launch { emit(value) }
}

/** What to do once the permissions are granted, denied, or denied for good. */
class PermissionCallbacks {
    internal var granted: () -> Unit = {}
    internal var denied: () -> Unit = {}
    internal var permanentlyDenied: () -> Unit = {}

    fun onGranted(action: () -> Unit) { granted = action }

    fun onDenied(action: () -> Unit) { denied = action }

    fun onPermanentlyDenied(action: () -> Unit) { permanentlyDenied = action }
}

/** Asks for the permissions and answers with the callbacks set up by the block. */
fun Fragment.checkPermissions(permissions: Array<String>, block: PermissionCallbacks.() -> Unit) {
    val callbacks = PermissionCallbacks().apply(block)
    permissionsBuilder(permissions.first(), *permissions.drop(1).toTypedArray()).build().send { result ->
        when {
            result.allGranted() -> callbacks.granted()
            result.anyPermanentlyDenied() -> callbacks.permanentlyDenied()
            else -> callbacks.denied()
        }
    }
}
