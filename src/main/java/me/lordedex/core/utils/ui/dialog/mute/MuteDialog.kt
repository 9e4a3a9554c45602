package me.lordedex.core.utils.ui.dialog.mute

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.zalrebex.lordedex.R

/**
 * Lists the mute options with the current one checked; choosing one reports its position.
 */
class MuteDialog(
    private val context: Context,
    private val selectedItemIndex: MuteOption,
    private val muteSelectionListener: MuteSelectionListener,
) {

    interface MuteSelectionListener {
        fun onOptionSelected(position: Int)
    }

    fun show() {
        AlertDialog.Builder(context)
            .setSingleChoiceItems(R.array.chats_mute_options, selectedItemIndex.ordinal) { dialog, position ->
                muteSelectionListener.onOptionSelected(position)
                dialog.dismiss()
            }
            .show()
    }
}
