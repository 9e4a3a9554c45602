package extensions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Puts the text on the system clipboard.
 */
fun Fragment.copyToClipboard(text: String) {
    val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
}

/**
 * Runs the action on a long click and consumes it.
 */
fun View.setOnLongClickAction(action: () -> Unit) {
    setOnLongClickListener {
        action()
        true
    }
}
