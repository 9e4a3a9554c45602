/*
 * Hosts two dialogs for a virtual number: an action menu and a toggle dialog. Each show method
 * binds this observer to the given fragment's view lifecycle and stores its own dialog in a
 * separate field. On ON_DESTROY both dialogs are dismissed and cleared, so a maintainer adding a
 * third dialog must clear it there too.
 */
package me.lordedex.core_utils.ui.dialog.virtual_numbers.action

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import lib.core.utils.ui.dialog.virtualnumber.DialogData
import lib.core.utils.ui.dialog.virtualnumber.VirtualNumberDialog
import lib.core.utils.ui.dialog.virtualnumber.VirtualNumberDialogListener

class UsingVirtualNumberActionDialog : LifecycleObserver {

  private var lifecycle: Lifecycle? = null

  private var dialog: ActionDialog? = null

  private var virtualNumberDialog: VirtualNumberDialog? = null

  fun showActionMenu(
      context: Context?,
      fragment: Fragment,
      virtualNumberId: Int,
      useRenewalDisabledResult: (Int) -> Unit,
      useRenewalEnabledResult: (Int) -> Unit,
      deletedResult: (Int) -> Unit
  ) {
    // Both show methods overwrite this field, so the lifecycle of the last fragment passed in is
    // the one unregistered on destroy.
    lifecycle = fragment.viewLifecycleOwner.lifecycle
    lifecycle?.addObserver(this)
    if (context != null) {

      // Every action callback reports the virtualNumberId captured when the menu was opened, not a
      // value read from the dialog.
      dialog = ActionDialog(context, object : ActionDialogListener {
        override fun onUseRenewalDisabled() {
          useRenewalDisabledResult(virtualNumberId)
        }

        override fun onUseRenewalEnabled() {
          useRenewalEnabledResult(virtualNumberId)
        }

        override fun onDeleted() {
          deletedResult(virtualNumberId)
        }
      }
      ).apply {
        show()
      }
    } else {
      q.a.a.a("-> context is null here - do nothing")
    }
  }

  fun showVirtualNumberDialog(
    context: Context?,
    dialogData: DialogData,
    fragment: Fragment,
    onResult: ((Pair<*, Boolean>) -> Unit)?
  ) {
    lifecycle = fragment.viewLifecycleOwner.lifecycle
    lifecycle?.addObserver(this)
    if (context != null) {
      virtualNumberDialog = VirtualNumberDialog(context, dialogData, object : VirtualNumberDialogListener {
        override fun onToggledOn() {
          // The pair holds dialogData.getId() and the new toggle state, for example (id, true)
          // when switched on.
          onResult?.invoke(Pair(dialogData.getId(), true))
        }

        override fun onToggledOff() {
          onResult?.invoke(Pair(dialogData.getId(), false))
        }

      }).apply {
        show()
      }
    } else {
      q.a.a.a("-> context is null here - do nothing")
    }
  }

  /**
   * Clears both fields whether or not each dialog was ever shown.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun onDestroyView() {
    lifecycle?.removeObserver(this)
    lifecycle = null
    dialog?.dismiss()
    dialog = null
    virtualNumberDialog?.dismiss()
    virtualNumberDialog = null
  }
}
