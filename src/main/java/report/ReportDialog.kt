package report

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.server.ReportAction

/** Told what a channel is reported for. */
interface ReportDialogCallback {
    fun onReport(type: ReportAction, description: String)
}

/**
 * Reporting a channel: the reason picked from the list; for "other", the text typed. The default gives
 * the no-argument constructor the fragment manager restores the dialog with; having no callback then,
 * the restored dialog closes itself.
 */
class ReportDialog(private val callback: ReportDialogCallback? = null) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (callback == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val reasons = resources.getStringArray(R.array.report_reasons)
        val description = EditText(requireContext()).apply { setHint(R.string.report_description) }
        var picked = ReportAction.SPAM
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.report_title)
            .setSingleChoiceItems(reasons, picked.ordinal) { _, which -> picked = ReportAction.values()[which] }
            .setView(description)
            .setPositiveButton(R.string.report_send) { _, _ -> callback?.onReport(picked, description.text.toString()) }
            .setNegativeButton(R.string.string_cancel, null)
            .create()
    }
}
