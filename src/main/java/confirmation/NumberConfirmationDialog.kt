package confirmation

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalrebex.lordedex.R

/**
 * Lists the numbers that were confirmed for the account.
 */
class NumberConfirmationDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.numbers_confirmed_title)
            .setItems(requireArguments().getStringArrayList(KEY_NUMBERS).orEmpty().toTypedArray(), null)
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        private const val KEY_NUMBERS = "numbers"

        fun newInstance(numbers: List<String>) = NumberConfirmationDialog().apply {
            arguments = Bundle().apply { putStringArrayList(KEY_NUMBERS, ArrayList(numbers)) }
        }
    }
}
