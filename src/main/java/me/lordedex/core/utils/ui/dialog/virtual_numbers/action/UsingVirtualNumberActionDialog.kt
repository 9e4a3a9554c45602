/*
 * Shows either an action dialog or a delete confirmation dialog for one virtual number, passes the
 * user's choice to caller lambdas, and closes both when the fragment view pauses. Both show
 * methods store the fragment's view lifecycle in one shared field and register this observer on
 * it. Because that field is shared, the most recent call decides which lifecycle is unregistered.
 * Each dialog has its own field, and onDestroyView dismisses whichever is set and clears all three
 * fields.
 */
package me.lordedex.core.utils.ui.dialog.virtual_numbers.action

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import dialog.DialogTypes
import dialogs.DialogData
import dialogs.DialogType
import dialogs.VirtualNumberCallback

import virtualnumberaction.VirtualNumberActionCallback
import virtualnumberaction.VirtualNumberActionDialog

import logging.Logger

class UsingVirtualNumberActionDialog<T : Context> : LifecycleObserver {

    private var lifecycle: Lifecycle? = null

    private var actionDialog: VirtualNumberActionDialog? = null
    private var deleteDialog: DialogType? = null

    /**
     * virtualNumberId is captured in the callback, so each of the three results reports the id of
     * the number this dialog was opened for.
     */
    fun showActionDialog(
        context: T?,
        fragment: Fragment,
        virtualNumberId: Int,
        useRenewalDisabledResult: (virtualNumberId: Int) -> Unit,
        useRenewalEnabledResult: (virtualNumberId: Int) -> Unit,
        deletedResult: (virtualNumberId: Int) -> Unit
    ) {
        lifecycle = fragment.viewLifecycleOwner.lifecycle
        lifecycle?.addObserver(this)

        context?.let {
            actionDialog = VirtualNumberActionDialog(
                context = it,
                callback = VirtualNumberActionDialogCallback(
                    useRenewalDisabledResult = useRenewalDisabledResult,
                    virtualNumberId = virtualNumberId,
                    useRenewalEnabledResult = useRenewalEnabledResult,
                    deletedResult = deletedResult
                )
            )
            actionDialog?.show()
        } ?: run {
            Logger.log("-> context is null here - do nothing")
        }
    }

    /**
     * dialogData is captured in the callback so that cancel and confirm can both report its id.
     */
    fun showDeleteDialog(
        context: T?,
        dialogData: DialogData,
        fragment: Fragment,
        onResult: ((Pair<DialogTypes.Type, Boolean>) -> Unit)?,
    ) {
        lifecycle = fragment.viewLifecycleOwner.lifecycle
        lifecycle?.addObserver(this)

        context?.let {
            deleteDialog = DialogType(
                context = it,
                data = dialogData,
                callback = VirtualNumberDeleteDialogCallback(
                    onResult = onResult,
                    dialogData = dialogData
                )
            )
            deleteDialog?.show()
        } ?: run {
            Logger.log("-> context is null here - do nothing")
        }
    }

    /**
     * Runs on ON_PAUSE. A dialog is dismissed only if it was shown, and nulling the fields keeps a
     * later pause from dismissing it again.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
    fun onDestroyView() {
        lifecycle?.let { it.removeObserver(this) }
        lifecycle = null

        actionDialog?.dismiss()
        actionDialog = null

        deleteDialog?.dismiss()
        deleteDialog = null
    }

    private class VirtualNumberActionDialogCallback(
        private val useRenewalDisabledResult: (virtualNumberId: Int) -> Unit,
        private val virtualNumberId: Int,
        private val useRenewalEnabledResult: (virtualNumberId: Int) -> Unit,
        private val deletedResult: (virtualNumberId: Int) -> Unit
    ) : VirtualNumberActionCallback {
        override fun onDeleted() {
            deletedResult.invoke(virtualNumberId)
        }

        override fun onUseRenewalDisabled() {
            useRenewalDisabledResult.invoke(virtualNumberId)
        }

        override fun onUseRenewalEnabled() {
            useRenewalEnabledResult.invoke(virtualNumberId)
        }

    }

    /**
     * Turns the two-button result into one Pair callback; a null onResult makes both buttons do
     * nothing here.
     */
    private class VirtualNumberDeleteDialogCallback(
        private val onResult: ((Pair<DialogTypes.Type, Boolean>) -> Unit)?,
        private val dialogData: DialogData
    ) : VirtualNumberCallback {
        /**
         * Cancel and confirm differ only in the flag: if dialogData.id is some type X, cancel
         * sends Pair(X, false) and confirm sends Pair(X, true).
         */
        override fun onCancel() {
            onResult?.invoke(Pair(dialogData.id, false))
        }

        override fun onConfirm() {
            onResult?.invoke(Pair(dialogData.id, true))
        }
    }
}
