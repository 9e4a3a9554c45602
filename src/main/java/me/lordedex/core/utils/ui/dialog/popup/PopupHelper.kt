package me.lordedex.core.utils.ui.dialog.popup

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalrebex.lordedex.R

/**
 * Shows a popup menu over a screen's container: one row per entry; choosing one closes the menu
 * and tells the listener.
 */
object PopupHelper {

    fun show(data: PopupMenuData, container: ViewGroup, listener: PopupMenuListener): PopupWindow {
        val context = container.context
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val popup = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.popup_menu_background)))
        val padding = context.resources.getDimensionPixelSize(R.dimen.popup_menu_item_padding)
        data.items.forEachIndexed { index, menuItem ->
            list.addView(TextView(context).apply {
                text = menuItem.title
                setTextColor(ContextCompat.getColor(context, R.color.popup_menu_text))
                setPadding(padding, padding, padding * 2, padding)
                compoundDrawablePadding = padding
                if (menuItem.icon != 0) setCompoundDrawablesRelativeWithIntrinsicBounds(menuItem.icon, 0, 0, 0)
                setOnClickListener {
                    popup.dismiss()
                    listener.onItemClick(menuItem, data.item, index)
                }
            })
        }
        val anchor = data.anchorView
        when {
            anchor != null && data.gravity == PopupMenuGravity.ANCHORED -> popup.showAsDropDown(anchor)
            data.gravity == PopupMenuGravity.CENTERED -> popup.showAtLocation(container, Gravity.CENTER, 0, 0)
            data.gravity == PopupMenuGravity.RIGHT -> popup.showAtLocation(container, Gravity.TOP or Gravity.END, 0, 0)
            else -> popup.showAtLocation(container, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
        }
        return popup
    }
}
