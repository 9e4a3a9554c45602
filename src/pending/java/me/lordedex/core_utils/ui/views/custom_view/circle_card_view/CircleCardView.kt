/*
 * Inflates view_circle_card into this CardView when it is constructed and caches the tvUnreadCount
 * text view. setUnreadCount hands the given string to it through BundleFormatter's setTextOrHide
 * extension.
 */
package me.lordedex.core_utils.ui.views.custom_view.circle_card_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.cardview.widget.CardView
import core.ui.kit.BundleFormatter
import core.ui.kit.R

internal class CircleCardView(context: Context, attrs: AttributeSet) : CardView(context, attrs) {

    /**
     * Assigned by findViews during init, so it is set before any outside call to setUnreadCount.
     */
    private lateinit var tvUnreadCount: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_circle_card, this, true)

        findViews()
    }

    private fun findViews() {
        tvUnreadCount = findViewById(R.id.tvUnreadCount)
    }

    fun setUnreadCount(count: String?) {
        with(BundleFormatter) {
            tvUnreadCount.setTextOrHide(count)
        }
    }
}
