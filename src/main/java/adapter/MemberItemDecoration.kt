package adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R

/**
 * The space between the members of a conference call's row.
 */
class MemberItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = view.resources.getDimensionPixelSize(R.dimen.call_margin_small)
        outRect.set(space, 0, space, 0)
    }
}
