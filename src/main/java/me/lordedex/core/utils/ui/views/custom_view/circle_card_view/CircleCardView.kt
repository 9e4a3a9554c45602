/*
 * Shows an unread-count badge inside a card by inflating its own layout and forwarding counts to
 * one text view.
 */
package me.lordedex.core.utils.ui.views.custom_view.circle_card_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.cardview.widget.CardView
import core.R
import utils.setTextOrGone

class CircleCardView(context: Context, attrs: AttributeSet) : CardView(context, attrs) {

    private lateinit var tvUnreadCount: TextView

    init {
        // Attaches the inflated layout to this card, so findViews must run after it or the lookup
        // finds nothing.
        LayoutInflater.from(context).inflate(R.layout.view_circle_card, this, true)
        findViews()
    }

    private fun findViews() {
        tvUnreadCount = findViewById(R.id.tvUnreadCount)
    }

    /**
     * A null or empty count hides the badge.
     */
    fun setUnreadCount(unreadCount: String?) {
        tvUnreadCount.setTextOrGone(unreadCount)
    }

}
