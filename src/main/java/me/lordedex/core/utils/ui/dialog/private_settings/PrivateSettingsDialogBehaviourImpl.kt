/*
 * Shows a private-settings dialog bound to a fragment's view lifecycle and closes it when that
 * lifecycle pauses. showDialog registers this object as an observer, then builds and stores the
 * dialog with a callback that returns the given data on confirm. onDestroyView later unregisters
 * the observer, dismisses the dialog and clears both fields.
 */
package me.lordedex.core.utils.ui.dialog.private_settings

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import privatesettings.PrivateSettingsCallback
import privatesettings.PrivateSettingsData
import privatesettings.PrivateSettingsDialog

import logging.Logger

class PrivateSettingsDialogBehaviourImpl<T : Context> : LifecycleObserver {

    private var dialog: PrivateSettingsDialog? = null
    private var lifecycle: Lifecycle? = null

    fun showDialog(
        context: T?,
        dialogData: PrivateSettingsData,
        fragment: Fragment,
        onConfirmed: ((PrivateSettingsData) -> Unit)?,
    ) {
        // viewLifecycleOwner only exists while the fragment has a view, so call this between its
        // view creation and destruction; the observer is added even when context is null.
        lifecycle = fragment.viewLifecycleOwner.lifecycle
        lifecycle?.addObserver(this)

        context?.let {
            dialog = PrivateSettingsDialog(
                context = it,
                dialogData = dialogData,
                callback = PrivateSettingsDismissCallback(
                    onConfirmed = onConfirmed,
                    dialogData = dialogData
                )
            )
            dialog?.show()
        } ?: run {
            Logger.log("-> context is null here - do nothing")
        }
    }

    /**
     * Bound to ON_PAUSE despite its name, so the dialog closes whenever the view pauses; nulling
     * both fields lets a later showDialog start fresh.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
    fun onDestroyView() {
        lifecycle?.let { lifecycle?.removeObserver(this) }
        lifecycle = null
        dialog?.let { it.dismiss() }
        dialog = null
    }

    private class PrivateSettingsDismissCallback(
        private val onConfirmed: ((PrivateSettingsData) -> Unit)?,
        private val dialogData: PrivateSettingsData
    ) : PrivateSettingsCallback {
        /**
         * Hands back the same PrivateSettingsData instance that was passed to showDialog.
         */
        override fun onConfirm() {
            onConfirmed?.invoke(dialogData)
        }
    }
}
