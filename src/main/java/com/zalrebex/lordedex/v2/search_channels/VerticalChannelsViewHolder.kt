/*
 * Fills one channel row with the title, reader count, description and a rounded avatar, and sends
 * taps on the row to the listener with the channel and its bind position. Views are looked up on
 * each bind, and the category label is hidden every time.
 */
package com.zalrebex.lordedex.v2.search_channels

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import com.zalrebex.pinngleme.core.model.v2.server.Channel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

class VerticalChannelsViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    fun bind(
        listItem: Channel,
        position: Int,
        listener: ChannelsListener
    ) {

        val channelAvatar = itemView.findViewById<ImageView>(R.id.ivChannelAvatar)
        val tvReaders = itemView.findViewById<TextView>(R.id.tvReaders)
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        val tvCategoryName = itemView.findViewById<TextView>(R.id.tvCategoryName)
        val tvDescription = itemView.findViewById<TextView>(R.id.tvDescription)

        tvCategoryName.visibility = View.GONE

        itemView.setOnClickListener {
            listener.onChannelClicked(listItem, position)
        }

        tvTitle.text = listItem.subject

        // Zero or fewer subscribers hides the label; 12 shows "12". VISIBLE is set again so a
        // recycled row that was hidden reappears.
        if (listItem.subscribersCount <= 0) {
            tvReaders.visibility = View.GONE
        } else {
            tvReaders.text = listItem.subscribersCount.toString()
            tvReaders.visibility = View.VISIBLE
        }

        tvDescription.text = listItem.description

        showImage(listItem.icon, channelAvatar)
    }

    private fun showImage(avatarSource: String?, channelAvatar: ImageView) {
        // Glide shows the placeholder until the icon URL loads; with disk and memory caches off,
        // each bind fetches the image again, rounded by 16 pixels.
        Glide.with(channelAvatar.context)
            .load(avatarSource)
            .placeholder(
                ContextCompat.getDrawable(
                    channelAvatar.context,
                    R.drawable.ic_media_placeholder
                )
            )
            .transform(RoundedCorners(16))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(channelAvatar)
    }
}
