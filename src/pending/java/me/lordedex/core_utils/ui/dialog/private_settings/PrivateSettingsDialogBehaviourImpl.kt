/*
 * Shows a private-settings dialog for a fragment and ties it to the fragment's view lifecycle.
 * When that lifecycle reaches ON_DESTROY, the observer is unregistered and the dialog is dismissed
 * and dropped, so showDialog must run before that point.
 */
package me.lordedex.core_utils.ui.dialog.private_settings

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class PrivateSettingsDialogBehaviourImpl : LifecycleObserver {

    private var lifecycle: Lifecycle? = null

    private var dialog: PrivateSettingsDialog? = null

    fun showDialog(
        context: Context?,
        dialogData: PrivateSettingsDialogData,
        fragment: Fragment,
        onResult: ((PrivateSettingsDialogData) -> Unit)?
    ) {
        // The observer is registered even when context is null and no dialog is created.
        lifecycle = fragment.viewLifecycleOwner.lifecycle
        lifecycle?.addObserver(this)
        if (context != null) {
            dialog = PrivateSettingsDialog(context, dialogData, object : PrivateSettingsDialogListener {
                override fun onConfirmed() {
                    // Hands back the same dialogData object that was given to showDialog.
                    onResult?.invoke(dialogData)
                }
            }).apply {
                show()
            }
        } else {
            q.a.a.a("-> context is null here - do nothing")
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroyView() {
        lifecycle?.removeObserver(this)
        lifecycle = null
        dialog?.dismiss()
        dialog = null
    }
}
