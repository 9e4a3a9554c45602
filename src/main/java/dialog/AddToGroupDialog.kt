package dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.zalrebex.lordedex.R
import conference.AddToConferenceState

/**
 * Told whom the user chose in AddToGroupDialog, or that it was closed without a choice.
 */
interface DialogResultListener {
    fun onSelected(selectedProfiles: List<String>)
    fun onDismiss()
}

/**
 * The people a conference call may add, to tick: no more than its free places.
 */
class AddToGroupDialog(
    activity: Activity,
    state: AddToConferenceState,
    private val listener: DialogResultListener,
    titleRes: Int,
) {
    private val profiles = state.availableProfiles
    private val checked = BooleanArray(profiles.size)
    private var chosen = false

    private val dialog: AlertDialog = AlertDialog.Builder(activity)
        .setTitle(titleRes)
        .setMultiChoiceItems(profiles.map { it.displayName() }.toTypedArray(), checked) { dialog, which, isChecked ->
            if (isChecked && checked.count { it } > state.freeConferenceCommunicatorSlots) {
                checked[which] = false
                (dialog as AlertDialog).listView.setItemChecked(which, false)
            }
        }
        .setPositiveButton(R.string.call_dialog_ok) { _, _ ->
            chosen = true
            listener.onSelected(profiles.filterIndexed { index, _ -> checked[index] }.map { it.idProfile })
        }
        .setNegativeButton(R.string.call_dialog_cancel, null)
        .setOnDismissListener { if (!chosen) listener.onDismiss() }
        .create()

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
