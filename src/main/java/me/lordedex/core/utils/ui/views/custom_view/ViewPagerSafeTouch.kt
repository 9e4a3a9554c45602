/*
 * Keeps ViewPager paging while containing exceptions from its touch handling: both touch overrides
 * wrap the superclass call and answer false when it throws.
 */
package me.lordedex.core.utils.ui.views.custom_view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that ignores exceptions thrown while handling touch events.
 */
class ViewPagerSafeTouch(context: Context, attrs: AttributeSet?) :
    ViewPager(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: Exception) {
            false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        try {
            super.onTouchEvent(event)
            // Whatever super returned, a down event is claimed so the rest of the gesture keeps
            // arriving here, an up event also fires performClick, and every other action reports
            // false.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    performClick()
                    return true
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }
}
