/*
 * Binds one category row by setting its title, building a horizontal channel list inside it and
 * routing clicks to the listener. Taps on the row or on its see-all text both report the whole
 * category. Channel taps pass through HorizontalChannelsAdapter's ChannelsListener to
 * onChannelClicked.
 */
package com.zalrebex.lordedex.v2.search_channels

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.v2.model.CategorizedChannelsListItem
import com.zalrebex.pinngleme.core.model.v2.server.Channel

class CategorizedChannelsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(
        listItem: CategorizedChannelsListItem,
        position: Int,
        listener: CategorizedChannelsListener
    ) {
        itemView.findViewById<TextView>(R.id.tvTitle).text = listItem.categoryEntity.name

        initList(
            itemView.findViewById(R.id.rvChannels),
            listItem.channels,
            listener
        )

        itemView.findViewById<TextView>(R.id.tvSeeAll).setOnClickListener {
            listener.onCategoryClicked(listItem)
        }

        // Makes the whole row clickable, reporting the same category as the see-all text.
        itemView.setOnClickListener {
            listener.onCategoryClicked(listItem)
        }

    }

    private fun initList(
        rvChannels: RecyclerView,
        channels: List<Channel>,
        listener: CategorizedChannelsListener,
    ) {
        // A new adapter and layout manager are made on every bind, so a recycled row shows only
        // the current category's channels.
        val adapter = HorizontalChannelsAdapter(channels, object : ChannelsListener {

            override fun onChannelClicked(channel: Channel, position: Int) {
                listener.onChannelClicked(channel, position)
            }

        })
        // Channels scroll sideways in normal left-to-right order.
        rvChannels.layoutManager = LinearLayoutManager(
            rvChannels.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        (rvChannels.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        rvChannels.adapter = adapter
    }

}
