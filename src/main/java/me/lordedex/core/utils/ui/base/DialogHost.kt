package me.lordedex.core.utils.ui.base

import android.content.Context
import androidx.fragment.app.Fragment
import dialog.DialogTypes
import dialogs.DialogData
import media.openInBrowser

/**
 * Shows the app's two-button dialogs for a screen.
 */
interface DialogHost<T : Context> {
    fun showDialog(context: T?, dialogData: DialogData, fragment: Fragment, dialogCallback: DialogCallback)
}

/**
 * Told which button of a dialog was chosen.
 */
fun interface DialogCallback {
    fun onResult(result: DialogResult)
}

/**
 * The answer to the dialog of the given type.
 */
data class DialogResult(val id: DialogTypes.Type, val isConfirmed: Boolean = false, val isCancelled: Boolean = false) {

    val type: DialogTypes.Type get() = id

    val isPositive: Boolean get() = isConfirmed

    companion object {
        fun openUrl(context: Context, url: String) = context.openInBrowser(url)
    }
}
