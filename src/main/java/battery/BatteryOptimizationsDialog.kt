package battery

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalrebex.lordedex.R

/**
 * Asks to let the app run unrestricted in the background, so that calls reach it; the first
 * action runs on accept, the second on cancel.
 */
class BatteryOptimizationsDialog : DialogFragment() {

    private var onAccept: () -> Unit = {}
    private var onCancel: () -> Unit = {}

    fun setActions(onAccept: () -> Unit, onCancel: () -> Unit) {
        this.onAccept = onAccept
        this.onCancel = onCancel
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.battery_optimizations_title)
            .setMessage(R.string.battery_optimizations_message)
            .setPositiveButton(R.string.battery_optimizations_accept) { _, _ -> onAccept() }
            .setNegativeButton(R.string.battery_optimizations_cancel) { _, _ -> onCancel() }
            .create()
}
