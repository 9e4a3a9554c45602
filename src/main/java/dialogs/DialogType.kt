package dialogs

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zalrebex.lordedex.R
import utils.setVisible

/**
 * A bottom sheet with the dialog's texts and its two buttons; leaving it without a button counts
 * as the negative one.
 */
class DialogType(context: Context, private val data: DialogData, private val callback: VirtualNumberCallback) :
    BottomSheetDialog(context) {

    private var answered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_text_with_buttons)
        findViewById<TextView>(R.id.tvDialogTitle)?.apply {
            text = data.title
            setVisible(!data.title.isNullOrEmpty())
        }
        findViewById<TextView>(R.id.tvDialogMessage)?.text = data.message
        findViewById<Button>(R.id.btnDialogPositive)?.apply {
            text = data.positiveText
            setOnClickListener { answer(positive = true) }
        }
        findViewById<Button>(R.id.btnDialogNegative)?.apply {
            text = data.negativeText
            setOnClickListener { answer(positive = false) }
        }
        setOnCancelListener { answer(positive = false) }
    }

    private fun answer(positive: Boolean) {
        if (answered) return
        answered = true
        if (positive) callback.onConfirm() else callback.onCancel()
        dismiss()
    }
}
