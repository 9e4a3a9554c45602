/*
 * Fills one channel row, the avatar, name and subscriber count, and forwards taps to a
 * ChannelsListener. Both adapters call bind on every onBindViewHolder, so views are looked up and
 * the click listener is set again each time.
 */
package com.zalrebex.lordedex.v2.search_channels

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import com.zalrebex.pinngleme.core.model.v2.server.Channel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

class ChannelsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(channel: Channel, position: Int, listener: ChannelsListener) {
        // The views are looked up on every bind rather than cached in fields.
        val ivChannelAvatar = itemView.findViewById<ImageView>(R.id.ivChannelAvatar)
        val tvReaders = itemView.findViewById<TextView>(R.id.tvReaders)
        val tvChannelName = itemView.findViewById<TextView>(R.id.tvChannelName)

        Glide.with(itemView.context)
            .load(channel.icon)
            .placeholder(R.drawable.ic_media_placeholder)
            .transform(RoundedCorners(16))
            .into(ivChannelAvatar)

        tvChannelName.text = channel.subject
        tvReaders.text = channel.subscribersCount.toString()

        // The position is captured at bind time, so the listener gets the position from the most
        // recent bind.
        itemView.setOnClickListener {
            listener.onChannelClicked(channel, position)
        }
    }

}
