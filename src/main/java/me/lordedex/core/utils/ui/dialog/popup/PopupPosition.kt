package me.lordedex.core.utils.ui.dialog.popup

/**
 * What a popup menu is anchored to: the view it names, or the screen's toolbar (TOP) or the
 * toolbar's call button (TOP_RIGHT), which the screen sets as the anchor.
 */
enum class PopupPosition {
    ANCHOR,
    TOP,
    TOP_RIGHT
}
