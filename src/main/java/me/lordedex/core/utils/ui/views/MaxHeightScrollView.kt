/*
 * Caps a ScrollView's measured height at a maxHeight read from XML when that value is positive;
 * otherwise it measures as a plain ScrollView.
 */
package me.lordedex.core.utils.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

import res.Styleables

class MaxHeightScrollView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ScrollView(context, attrs, defStyleAttr) {

    constructor (context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    private var maxHeight: Int = 0

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, Styleables.maxHeightScrollView)
        // A missing attribute leaves maxHeight at 0, which turns the cap off.
        maxHeight = try {
            array.getDimensionPixelSize(Styleables.maxHeightScrollViewMaxHeight, 0)
        } finally {
            array.recycle()
        }
    }

    init {
        readAttributes(context, attrs)
    }

    /**
     * AT_MOST lets shorter content keep its own height. With maxHeight 300px, 500px of content
     * measures 300px and scrolls, while 200px of content measures 200px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            widthMeasureSpec,
            if (maxHeight > 0) {
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            } else heightMeasureSpec
        )
    }

}
