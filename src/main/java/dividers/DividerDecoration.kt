package dividers

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the divider under the items, inset by the paddings (in dp); the last item gets one only
 * with showAfterLast, and hasGap keeps the divider's height free below each item; only items whose
 * view holder itemsPredicate accepts get one.
 */
class DividerDecoration(
    private val divider: Drawable?,
    private val showAfterLast: Boolean,
    private val hasGap: Boolean,
    private val sLeftPadding: Int,
    private val sRightPadding: Int,
    private val itemsPredicate: (RecyclerView.ViewHolder) -> Boolean = { true },
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (hasGap && divider != null) outRect.bottom = divider.intrinsicHeight
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        val density = parent.resources.displayMetrics.density
        val left = parent.paddingLeft + (sLeftPadding * density).toInt()
        val right = parent.width - parent.paddingRight - (sRightPadding * density).toInt()
        val lastPosition = (parent.adapter?.itemCount ?: 0) - 1
        for (index in 0 until parent.childCount) {
            val child = parent.getChildAt(index)
            if (!showAfterLast && parent.getChildAdapterPosition(child) == lastPosition) continue
            if (!itemsPredicate(parent.getChildViewHolder(child))) continue
            val top = child.bottom
            divider.setBounds(left, top, right, top + maxOf(divider.intrinsicHeight, 1))
            divider.draw(canvas)
        }
    }
}
