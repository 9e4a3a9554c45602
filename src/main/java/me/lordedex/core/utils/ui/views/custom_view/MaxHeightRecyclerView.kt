/*
 * Lets a RecyclerView grow with its content only up to a height read from the maxHeight style
 * attribute, by turning each measure pass into an AT_MOST spec of that size; calling
 * applyAttributes again re-reads it, and the setter requests a new layout.
 */
package me.lordedex.core.utils.ui.views.custom_view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import core.R

class MaxHeightRecyclerView(
    context: Context, attrs: AttributeSet?
) : RecyclerView(context, attrs) {

    /**
     * Fallback in raw pixels, not dp, because getDimensionPixelSize returns the default unchanged
     * when the attribute is absent.
     */
    private val defaultMaxHeight = 300
    private var maxHeight: Int? = null
        set(value) {
            field = value
            requestLayout()
        }

    init {
        applyAttributes(attrs)
    }

    fun applyAttributes(attrs: AttributeSet?) {
        // In the layout editor maxHeight stays null, so onMeasure passes the parent's spec through
        // untouched.
        if (!isInEditMode) {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.MaxHeightRecyclerView,
                R.attr.maxHeightRecyclerViewStyle,
                R.style.Widget_MaxHeightRecyclerView
            )

            maxHeight = typedArray.getDimensionPixelSize(
                R.styleable.MaxHeightRecyclerView_maxHeight, defaultMaxHeight
            )

            typedArray.recycle()
        }
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val newHeightSpec = maxHeight?.run {
            MeasureSpec.makeMeasureSpec(this, MeasureSpec.AT_MOST)
        } ?: heightSpec
        super.onMeasure(widthSpec, newHeightSpec)
    }
}
