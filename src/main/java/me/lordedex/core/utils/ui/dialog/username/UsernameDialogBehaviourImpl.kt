/*
 * Shows a username dialog tied to a fragment's view lifecycle, passes its typing and submit events
 * to caller lambdas, and closes it when that lifecycle is destroyed. showUsernameDialog registers
 * this observer and stores the dialog. updateUiData pushes new state into the stored dialog, and
 * onDestroyView unregisters, dismisses and clears it.
 */
package me.lordedex.core.utils.ui.dialog.username

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import usernamedialog.UsernameDialog
import usernamedialog.UsernameUiData

import logging.Logger

class UsernameDialogBehaviourImpl<T : Context> : LifecycleObserver {

    private var dialog: UsernameDialog? = null
    private var lifecycle: Lifecycle? = null

    fun showUsernameDialog(
        context: T?,
        fragment: Fragment,
        username: String?,
        onUsernameChanged: ((String) -> Unit)?,
        onUsernameEntered: ((String) -> Unit)?
    ) {
        // The observer is registered before the context check, so it stays attached even when no
        // dialog is created.
        lifecycle = fragment.viewLifecycleOwner.lifecycle
        lifecycle?.addObserver(this)

        context?.let {
            dialog = UsernameDialog(
                context = it,
                currentUsername = username,
                usernameCallback = UsernameDialogCallback(
                    enteredCallback = onUsernameEntered,
                    changedCallback = onUsernameChanged,
                    impl = this
                )
            )
            dialog?.show()
        } ?: run {
            Logger.log("-> context is null here - do nothing")
        }
    }

    /**
     * Does nothing when no dialog is stored: before showUsernameDialog, after onDestroyView, or
     * when the context was null.
     */
    fun updateUiData(usernameUIData: UsernameUiData) {
        dialog?.update(usernameUIData)
    }

    /**
     * Runs on ON_DESTROY of the view lifecycle, so the dialog survives pauses and is closed only
     * when the fragment view goes away.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun onDestroyView() {
        lifecycle?.let { lifecycle?.removeObserver(this) }
        lifecycle = null
        dialog?.let { it.dismiss() }
        dialog = null
    }

    private class UsernameDialogCallback(
        private val enteredCallback: ((String) -> Unit)?,
        private val changedCallback: ((String) -> Unit)?,
        private val impl: UsernameDialogBehaviourImpl<*>
    ) : UsernameDialog.UsernameCallback {

        /**
         * Dismisses through the outer instance but leaves its dialog field set, so updateUiData
         * still reaches this dialog until onDestroyView clears it.
         */
        override fun onDismiss() {
            impl.dialog?.dismiss()
        }

        override fun onUsernameEntered(input: String) {
            enteredCallback?.invoke(input)
        }

        override fun onUsernameChanged(userName: String) {
            changedCallback?.invoke(userName)
        }
    }
}
