package me.lordedex.core.utils.ui.dialog.popup

/**
 * Where a popup menu without an anchor view opens in its container; ANCHORED drops it below
 * its anchor.
 */
enum class PopupMenuGravity {
    ANCHORED,
    TOP,
    CENTERED,
    RIGHT
}
