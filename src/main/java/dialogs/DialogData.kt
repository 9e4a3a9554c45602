package dialogs

import dialog.DialogTypes

/**
 * A dialog with a title, a message and two buttons.
 */
data class DialogData(
    val id: DialogTypes.Type,
    val title: String?,
    val message: String?,
    val positiveText: String,
    val negativeText: String,
)

/**
 * Told which of the two buttons was chosen.
 */
interface VirtualNumberCallback {
    fun onConfirm()
    fun onCancel()
}
