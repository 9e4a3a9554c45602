package me.lordedex.core_utils.ui.views.custom_view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import core.ui.kit.R

/**
 * Usage:
 * 1. define your styleable tag in attrs.xml
 * 2. Create a styleable tag in style.xml, and refer to the one created in item 1.
 * 3. Create widget identifier for your created styleable tag in style.xml
 * 4. Lastly, pass your widget style identifier in ur View Style
 */
internal class MaxHeightRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private var maxHeight: Int? = null
    private val defaultMaxHeight: Int = 300

    fun readAttributes(attrs: AttributeSet?) {
        if (isInEditMode) {
            return
        }

        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.MaxHeightRecyclerView,
            R.attr.maxHeightRecyclerViewStyle,
            R.style.MaxHeightRecyclerViewStyle
        )
        val max = array.getDimensionPixelSize(R.styleable.MaxHeightRecyclerView_maxHeight, defaultMaxHeight)
        setMaxHeight(max)
        array.recycle()
    }

    fun setMaxHeight(maxHeight: Int?) {
        this.maxHeight = maxHeight
        requestLayout()
    }

    init {
        readAttributes(attrs)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val max = maxHeight
        val modifiedHeight = if (max != null) View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST) else heightSpec

        super.onMeasure(widthSpec, modifiedHeight)
    }
}
