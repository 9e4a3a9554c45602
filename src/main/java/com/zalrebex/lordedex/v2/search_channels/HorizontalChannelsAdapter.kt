/*
 * Adapter for a horizontal row of channels that inflates item_horizontal_channels and binds each
 * item through ChannelsViewHolder. The list is fixed at construction and has no update method, so
 * new data needs a new adapter. All rows use one view type.
 */
package com.zalrebex.lordedex.v2.search_channels

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import com.zalrebex.pinngleme.core.model.v2.server.Channel

class HorizontalChannelsAdapter(
    private val channels: List<Channel>,
    private val listener: ChannelsListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set when the adapter is attached to a RecyclerView, and null before that.
     */
    private var recyclerView: RecyclerView? = null

    override fun getItemCount() = channels.size

    /**
     * Throws if the position is outside the list, and RecyclerView only asks for positions below
     * getItemCount.
     */
    private fun getItem(position: Int) = channels[position]

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_horizontal_channels, viewGroup, false)
        return ChannelsViewHolder(view)
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns ChannelsViewHolder.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as ChannelsViewHolder).bind(getItem(position), position, listener)

    }
}
