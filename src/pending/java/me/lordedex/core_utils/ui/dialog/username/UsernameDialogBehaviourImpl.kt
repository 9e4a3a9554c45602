/*
 * Shows a username dialog bound to a fragment's view lifecycle and forwards its events to optional
 * callbacks. While the dialog is held, updateUsernameData pushes new data into it. ON_DESTROY of
 * the view lifecycle unregisters the observer and dismisses and clears the dialog.
 */
package me.lordedex.core_utils.ui.dialog.username

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class UsernameDialogBehaviourImpl : LifecycleObserver {

    private var lifecycle: Lifecycle? = null

    private var dialog: UsernameDialog? = null

    fun showDialog(
        context: Context?,
        fragment: Fragment,
        username: String?,
        onUserNameSelected: ((String) -> Unit)?,
        onInputSubmitted: ((String) -> Unit)?
    ) {
        lifecycle = fragment.viewLifecycleOwner.lifecycle
        lifecycle?.addObserver(this)
        if (context != null) {
            // A second call replaces the held reference, so only the newest dialog gets updates
            // and is dismissed on destroy.
            dialog = UsernameDialog(context, username, object : UsernameDialog.Listener {
                override fun onCancel() {
                    // Cancel only dismisses; the reference stays until onDestroyView, so
                    // updateUsernameData still reaches it.
                    dialog?.dismiss()
                }

                override fun onInput(input: String) {
                    onInputSubmitted?.invoke(input)
                }

                override fun onUserName(userName: String) {
                    onUserNameSelected?.invoke(userName)
                }
            }).apply {
                show()
            }
        } else {
            q.a.a.a("-> context is null here - do nothing")
        }
    }

    /**
     * Does nothing when no dialog has been created yet or after onDestroyView cleared it.
     */
    fun updateUsernameData(usernameUIData: UsernameUIData) {
        dialog?.setUsernameData(usernameUIData)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroyView() {
        lifecycle?.removeObserver(this)
        lifecycle = null
        dialog?.dismiss()
        dialog = null
    }
}
