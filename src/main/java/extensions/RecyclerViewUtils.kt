package extensions

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import utils.setVisible

/**
 * The lists' common settings.
 */
object RecyclerViewUtils {

    fun applyDefaults(recyclerView: RecyclerView) {
        recyclerView.itemAnimator = null
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
    }
}

fun setVisibleOrGone(view: View, visible: Boolean) = view.setVisible(visible)

fun setVisibleOrHide(view: View, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

/**
 * Rows that change are rebound in place, without the cross-fade of the default animator.
 */
fun RecyclerView.disableChangeAnimations() {
    (itemAnimator as? androidx.recyclerview.widget.SimpleItemAnimator)?.supportsChangeAnimations = false
}
