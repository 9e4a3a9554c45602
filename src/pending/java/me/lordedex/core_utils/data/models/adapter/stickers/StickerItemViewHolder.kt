/*
 * Binds one sticker cell. The pair's first element goes into a Glide request that targets the
 * sticker ImageView, and a click on the cell passes the pair's second element to the listener.
 */
package me.lordedex.core_utils.data.models.adapter.stickers

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.c
import com.bumptech.glide.load.p.j_2
import com.bumptech.glide.load.q.g_2

import lib.app.core.R
import lib.app.core.ui.chat.stickers.LoadingState

class StickerItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val stickerImage: ImageView = itemView.findViewById(R.id.ivSticker)

    fun bind(pair: Pair<g_2, String>, listener: LoadingState) {
        val glide = c.t(stickerImage.context)
            .w(pair.first)
            .h(j_2.c_3)
        glide.O0(stickerImage)
        // Setting the listener on each bind replaces the one left from the recycled row's previous
        // sticker.
        itemView.setOnClickListener { listener.onStickerClick(pair.second) }
    }
}
