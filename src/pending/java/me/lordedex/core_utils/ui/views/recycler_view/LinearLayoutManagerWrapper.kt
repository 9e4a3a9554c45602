/*
 * Supplies a LinearLayoutManager that turns off predictive item animations. Its
 * smoothScrollToPosition uses a private LinearSmoothScroller that aligns the target item with the
 * start edge on both axes.
 */
package me.lordedex.core_utils.ui.views.recycler_view

import android.content.Context
import android.graphics.PointF
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * [LinearLayoutManager] without predictive item animations whose smooth scrolling snaps the target item to the start.
 */
class LinearLayoutManagerWrapper(context: Context, @RecyclerView.Orientation orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * The state argument is unused. The scroller gets its direction from
     * computeScrollVectorForPosition, and startSmoothScroll runs it against this manager.
     */
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val linearSmoothScroller = WrapperSmoothScroller(recyclerView.context)
        linearSmoothScroller.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }

    /**
     * Returning false makes RecyclerView skip the pre-layout pass that predictive add and remove
     * animations depend on.
     */
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }

    private inner class WrapperSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        /**
         * -1 is the value of LinearSmoothScroller's SNAP_TO_START, so vertical scrolls also align
         * the item's top with the list's top.
         */
        override fun getVerticalSnapPreference(): Int {
            return -1
        }

        override fun getHorizontalSnapPreference(): Int {
            return SNAP_TO_START
        }

        /**
         * Delegates to the outer manager so the scroll direction follows its orientation and
         * reverseLayout.
         */
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@LinearLayoutManagerWrapper.computeScrollVectorForPosition(targetPosition)
        }
    }
}
