/*
 * Shows alert bottom sheets, a price dialog and a number confirmation dialog. It holds at most one
 * bottom sheet and one DialogFragment reference at a time. Each show method first records the
 * fragment's view lifecycle or the activity lifecycle and adds itself as an observer. On
 * ON_DESTROY it calls dismissDialogs, stops observing and forgets that lifecycle. Alert button
 * presses are reported to a DialogCallback as a DialogResult carrying the dialog's id and which
 * button was pressed.
 */
package me.lordedex.core_utils.ui.base

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.nguyenhoanglam.imagepicker.ui.imagepicker.f_2

import lib.app.core.ui.dialogs.alert.AlertBottomSheetDialog
import lib.app.core.ui.dialogs.alert.AlertDialogListener
import lib.app.core.ui.dialogs.alert.DialogData
import lib.app.core.ui.dialogs.confirmation.NumberConfirmationDialog
import lib.app.core.ui.dialogs.price.OutPriceDialog
import lib.app.core.ui.dialogs.price.OutPriceDialogListener

import me.lordedex.core_utils.data.models.ui.LordedexOutPriceUI

class UsingDialogBehaviourImpl : LifecycleObserver {

    private var fragmentDialog: DialogFragment? = null
    private var dialog: BottomSheetDialog? = null
    /**
     * Holds the lifecycle from the most recent show call. onDestroyView removes the observer from
     * that lifecycle only.
     */
    private var lifecycle: Lifecycle? = null

    /**
     * Both references are cleared so that later calls see null and skip them.
     */
    private fun dismissDialogs() {
        dialog?.dismiss()
        dialog = null

        fragmentDialog?.b2()
        fragmentDialog = null
    }

    private fun presentDialog(context: Context, dialogData: DialogData,
                              dialogCallback: DialogCallback) {
        // An existing bottom sheet is dismissed first, so only the newest one is held.
        dismissDialogs()
        dialog = AlertBottomSheetDialog(context,
                dialogData,
                object : AlertDialogListener {
                    override fun onCancelClick() {
                        // The id from dialogData lets a caller with several dialogs tell which one
                        // answered. Only one flag is set per result.
                        dialogCallback.onDialogAction(DialogResult(dialogData.id,
                                isCancelPressed = true))
                    }

                    override fun onOkClick() {
                        dialogCallback.onDialogAction(DialogResult(dialogData.id,
                                isOKPressed = true))
                    }
                })
        dialog?.show()
    }

    private fun showPriceDialog(fragment: Fragment,
        priceUI: LordedexOutPriceUI,
        action: (String) -> Unit
    ) {
        // This touches only the held fragment dialog, not the bottom sheet, and the field is
        // replaced below rather than cleared here.
        fragmentDialog?.b2()
        val priceDialog = OutPriceDialog.newInstance(priceUI)
        priceDialog.setListener(object : OutPriceDialogListener {
            override fun onConfirm() {
                // The action receives priceUI.number before b2 is called and the held reference is
                // cleared.
                action(priceUI.number)
                priceDialog.b2()
                fragmentDialog = null
            }

            override fun onCancel() {
                priceDialog.b2()
                fragmentDialog = null
            }
        })
        // The dialog is stored only after o2 is called with the tag "LordedexOutFragmentDialog".
        priceDialog.o2(fragment.M(), "LordedexOutFragmentDialog")
        fragmentDialog = priceDialog
    }

    /**
     * Neither the held dialogs nor the observed lifecycle are changed here. With multiSelect set,
     * false goes to five builder calls; otherwise only d gets true. Both paths then call g(101)
     * and i().
     */
    fun openImagePicker(multiSelect: Boolean, fragment: Fragment) {
        val imagePickerBuilder = f_2.a.a(fragment)
        if (multiSelect) {
            imagePickerBuilder.d(false)
            imagePickerBuilder.f(false)
            imagePickerBuilder.e(false)
            imagePickerBuilder.h(false)
            imagePickerBuilder.c(false)
        } else {
            imagePickerBuilder.d(true)
        }
        imagePickerBuilder.g(101)
        imagePickerBuilder.i()
    }

    /**
     * No listener is attached here, so this class never handles this dialog's result.
     */
    fun showNumberConfirmation(fragment: Fragment, numbers: List<String>) {
        lifecycle = fragment.viewLifecycleOwner.lifecycle
        lifecycle?.addObserver(this)
        fragmentDialog?.b2()
        fragmentDialog = NumberConfirmationDialog.newInstance(numbers)
        fragmentDialog?.o2(fragment.M(), "NumberConfirmationDialog")
    }

    fun showDialogForFragment(context: Context?, dialogData: DialogData, fragment: Fragment,
                               dialogCallback: DialogCallback) {
        lifecycle = fragment.viewLifecycleOwner.lifecycle
        lifecycle?.addObserver(this)
        // With a null context the observer is still added, but no dialog is shown.
        context?.let { presentDialog(it, dialogData, dialogCallback) }
    }

    fun showDialogForActivity(dialogData: DialogData, activity: AppCompatActivity,
                              dialogCallback: DialogCallback) {
        lifecycle = activity.lifecycle
        lifecycle?.addObserver(this)
        presentDialog(activity, dialogData, dialogCallback)
    }

    fun showPriceDialogForFragment(dialogData: LordedexOutPriceUI, fragment: Fragment,
                                   action: (String) -> Unit) {
        lifecycle = fragment.viewLifecycleOwner.lifecycle
        lifecycle?.addObserver(this)
        showPriceDialog(fragment, dialogData, action)
    }

    /**
     * For fragments this is the view lifecycle's destroy, so a dialog does not outlive the view. A
     * later show call must add the observer again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroyView() {
        dismissDialogs()
        lifecycle?.removeObserver(this)
        lifecycle = null
    }
}
