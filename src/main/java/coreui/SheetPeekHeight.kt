package coreui

import android.content.Context

object SheetPeekHeight {

    /**
     * A bottom sheet opens to the full height of the screen.
     */
    fun peekHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
