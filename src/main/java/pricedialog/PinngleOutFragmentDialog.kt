package pricedialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.ui.LordedexOutPriceUI

/**
 * Told whether the user accepts the price of a call out of the app.
 */
interface PinngleOutDialogListener {
    fun onConfirm()
    fun onCancel()
}

/**
 * Shows the price of a call to a phone number and asks to go on.
 */
class PinngleOutFragmentDialog : DialogFragment() {

    private var listener: PinngleOutDialogListener? = null

    fun setListener(listener: PinngleOutDialogListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val price = requireArguments().getSerializable(KEY_PRICE) as LordedexOutPriceUI
        return AlertDialog.Builder(requireContext())
            .setTitle(price.country)
            .setMessage(getString(R.string.call_out_price, price.pricePerMinute, price.creditsPerMinute, price.freeMinutes))
            .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onConfirm() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> listener?.onCancel() }
            .create()
    }

    companion object {
        private const val KEY_PRICE = "price"

        fun newInstance(price: LordedexOutPriceUI) = PinngleOutFragmentDialog().apply {
            arguments = Bundle().apply { putSerializable(KEY_PRICE, price) }
        }
    }
}
