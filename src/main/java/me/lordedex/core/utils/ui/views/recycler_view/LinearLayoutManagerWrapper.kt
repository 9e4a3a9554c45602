/*
 * A linear layout manager whose smooth scrolls stop with the target item at the start of the list,
 * and which turns off predictive item animations. smoothScrollToPosition builds an inner scroller,
 * sets its target and starts it, and the scroller asks this manager for the scroll direction.
 */
package me.lordedex.core.utils.ui.views.recycler_view

import android.content.Context
import android.graphics.PointF
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class LinearLayoutManagerWrapper
    constructor(context: Context, orientation: Int, reverseLayout: Boolean = false):
        LinearLayoutManager(context, orientation, reverseLayout) {
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val smoothScroller = WrapperSmoothScroller(recyclerView.context).apply {
            // The target must be set before startSmoothScroll, because the scroller reads it once
            // it starts running.
            targetPosition = position
        }
        startSmoothScroll(smoothScroller)
    }

    // Returning false tells RecyclerView to skip the pre-layout pass for predictive animations.
    override fun supportsPredictiveItemAnimations(): Boolean = false

    private inner class WrapperSmoothScroller(context: Context): LinearSmoothScroller(context) {
        /**
         * Delegates to the outer manager, so the direction follows its orientation and
         * reverseLayout setting.
         */
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? =
            this@LinearLayoutManagerWrapper.computeScrollVectorForPosition(targetPosition)

        // Aligns the target item with the start of the list
        override fun getVerticalSnapPreference(): Int = SNAP_TO_START
    }
}
