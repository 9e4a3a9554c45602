/*
 * A ScrollView whose height can be capped by a maxHeight attribute, read once at construction.
 * When the cap is positive, measurement swaps the parent's height spec for an AT_MOST spec of that
 * size; when it is 0, measuring is unchanged.
 */
package me.lordedex.core_utils.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import androidx.core.content.res.use
import lib.core.utils.Styleables

class MaxHeightScrollView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ScrollView(context, attrs, defStyleAttr) {

    /**
     * Two-argument form used by layout inflation, passing 0 as the default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var maxHeight: Int = 0

    init {
        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        val attributes = context.obtainStyledAttributes(attrs, Styleables.MaxHeightScrollView)

        attributes.use {
            // A missing attribute leaves 0, which turns the cap off.
            maxHeight = it.getDimensionPixelSize(Styleables.MaxHeightScrollView_maxHeight, 0)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's own height mode and size are not consulted: with maxHeight 300 px the view
        // measures at most 300 px even if the parent offered an exact 200.
        val heightSpec = if (maxHeight > 0) {
            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        } else {
            heightMeasureSpec
        }

        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
