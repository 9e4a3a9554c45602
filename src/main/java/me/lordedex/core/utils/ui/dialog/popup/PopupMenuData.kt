package me.lordedex.core.utils.ui.dialog.popup

import android.view.View

/**
 * A popup menu to show: its entries, the thing they act on, and where it opens.
 */
data class PopupMenuData(
    val items: List<PopupMenuItem>,
    val item: Any = Unit,
    var anchorView: View? = null,
    val position: PopupPosition = PopupPosition.ANCHOR,
    var gravity: PopupMenuGravity = PopupMenuGravity.ANCHORED,
)

/**
 * Told which entry of a popup menu was chosen, with the thing it acts on and the entry's index.
 */
fun interface PopupMenuListener {
    fun onItemClick(menuItem: PopupMenuItem, item: Any, itemType: Int?)
}
