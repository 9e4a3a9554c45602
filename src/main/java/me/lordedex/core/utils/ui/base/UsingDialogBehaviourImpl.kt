/*
 * Shows bottom-sheet and fragment dialogs on behalf of a fragment and ties them to that fragment's
 * view lifecycle. Each show call registers this object as an observer of the view lifecycle,
 * dismisses a dialog still held, and keeps the new one in dialog or dialogFragment. When the view
 * is destroyed, onDestroyView dismisses both and unregisters. Confirm and cancel from the bottom
 * sheet become DialogResult values carrying the dialog data's id.
 */
package me.lordedex.core.utils.ui.base

import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.material.bottomsheet.BottomSheetDialog
import confirmation.NumberConfirmationDialog
import dialogs.DialogData
import dialogs.DialogType
import dialogs.VirtualNumberCallback
import me.lordedex.core.utils.data.models.ui.LordedexOutPriceUI
import pricedialog.PinngleOutDialogListener
import pricedialog.PinngleOutFragmentDialog

class UsingDialogBehaviourImpl<T : Context> : DialogHost<T>, LifecycleObserver {

  /**
   * Held so that a later show or the view's destruction can dismiss them; each field is nulled
   * once its dialog is dismissed through dismissDialogs or the price dialog's listener.
   */
  private var dialog: BottomSheetDialog? = null
  private var dialogFragment: DialogFragment? = null

  private var lifecycle: Lifecycle? = null


  private fun dismissDialogs() {
    dialog?.apply {
      dismiss()
      dialog = null
    }
    dialogFragment?.apply {
      dismiss()
      dialogFragment = null
    }
  }

  private fun displayDialog(context: Context, data: DialogData, callback: DialogCallback) {
    dismissDialogs()
    dialog = DialogType(context, data, object : VirtualNumberCallback {
      override fun onConfirm() {
        callback.onResult(DialogResult(data.id, isConfirmed = true))
      }

      override fun onCancel() {
        callback.onResult(DialogResult(data.id, isCancelled = true))
      }

    })
    dialog?.show()
  }

  private fun showPriceDialogFragment(
    fragment: Fragment,
    dialogData: LordedexOutPriceUI,
    callback: (phoneNumber: String) -> Unit
  ) {
    // Only the fragment dialog is dismissed here; a bottom sheet shown through showDialog stays
    // open.
    dialogFragment?.dismiss()
    val dialogFragment =
      PinngleOutFragmentDialog.newInstance(dialogData).apply {
        setListener(object : PinngleOutDialogListener {
          override fun onConfirm() {
            callback(dialogData.number)
            this@apply.dismiss()
            this@UsingDialogBehaviourImpl.dialogFragment = null
          }

          override fun onCancel() {
            this@apply.dismiss()
            this@UsingDialogBehaviourImpl.dialogFragment = null
          }

        })
      }

    dialogFragment.show(fragment.childFragmentManager, "PinngleOutFragmentDialog")
    this@UsingDialogBehaviourImpl.dialogFragment = dialogFragment
  }

  fun showNumberConfirmation(
    fragment: Fragment,
    numbers: List<String>
  ) {
    // The view lifecycle is used rather than the fragment's own, so dialogs go away when the view
    // is destroyed even if the fragment instance survives, as on the back stack.
    lifecycle = fragment.viewLifecycleOwner.lifecycle
    lifecycle?.addObserver(this)
    dialogFragment?.dismiss()
    dialogFragment = NumberConfirmationDialog.newInstance(numbers)
    dialogFragment?.show(fragment.childFragmentManager, "NumberConfirmationDialog")
  }

  fun showPriceDialog(
    dialogData: LordedexOutPriceUI,
    fragment: Fragment,
    action: (phoneNumber: String) -> Unit,
  ) {
    lifecycle = fragment.viewLifecycleOwner.lifecycle
    lifecycle?.addObserver(this)
    showPriceDialogFragment(fragment, dialogData, action)
  }

  /**
   * Runs on ON_DESTROY of whichever view lifecycle was registered last.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun onDestroyView() {
    dismissDialogs()
    lifecycle?.removeObserver(this)
    lifecycle = null
  }

  override fun showDialog(context: T?, dialogData: DialogData, fragment: Fragment, dialogCallback: DialogCallback) {
    lifecycle = fragment.viewLifecycleOwner.lifecycle
    lifecycle?.addObserver(this)
    // A null context shows nothing, though the observer has already been added above.
    context?.let {
      displayDialog(context, dialogData, dialogCallback)
    }
  }

}
