package searchlist

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R

/**
 * How the people search's rows are set apart: a divider line below each row but the last.
 */
data class DecorationConfig(val showDividers: Boolean = true)

/**
 * Draws the rows' dividers of the search list as its config asks.
 */
class AdapterItemDecorator(
    context: Context,
    private val adapter: RecyclerView.Adapter<*>
) : RecyclerView.ItemDecoration() {

    private var config = DecorationConfig()
    private val dividerHeight = context.resources.displayMetrics.density.toInt().coerceAtLeast(1)
    private val paint = Paint().apply { color = ContextCompat.getColor(context, R.color.search_divider) }

    fun setDecorationConfig(decorationConfig: DecorationConfig) {
        config = decorationConfig
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (hasDivider(parent, view)) dividerHeight else 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(parent, child)) continue
            canvas.drawRect(
                parent.paddingLeft.toFloat(), child.bottom.toFloat(),
                (parent.width - parent.paddingRight).toFloat(), (child.bottom + dividerHeight).toFloat(), paint
            )
        }
    }

    private fun hasDivider(parent: RecyclerView, view: View): Boolean {
        val position = parent.getChildAdapterPosition(view)
        return config.showDividers && position != RecyclerView.NO_POSITION && position < adapter.itemCount - 1
    }
}
