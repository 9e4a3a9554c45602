/*
 * Binds one sticker cell. It loads the pair's URL into the image with the shared sticker Glide
 * options, and it reports the pair's id to the listener on a debounced click.
 */
package me.lordedex.core.utils.data.models.adapter.stickers

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.adapter.new_adapters.glide.helpers.GlideOptions
import extensions.setDebouncedClick
import stickers.StickerClickListener

class StickerItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val stickerImage: ImageView = itemView.findViewById(R.id.ivSticker)

    fun bind(pair: Pair<GlideUrl, String>, listener: StickerClickListener) {
        Glide.with(stickerImage.context)
            .load(pair.first)
            .apply(GlideOptions.stickerOptions)
            .into(stickerImage)

        itemView.setDebouncedClick {
            // The listener receives the remote id from the pair, not the URL.
            listener.onStickerClick(pair.second)
        }
    }
}
