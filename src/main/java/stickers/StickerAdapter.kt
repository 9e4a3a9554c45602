package stickers

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import com.bumptech.glide.load.model.GlideUrl
import me.lordedex.core.utils.data.models.adapter.stickers.StickerItemViewHolder

/**
 * A grid of stickers: each item is a sticker's picture link and its id, which a click reports.
 */
class StickerAdapter(
    private val items: List<Pair<GlideUrl, String>>,
    private val clicksListener: StickerClickListener,
) : RecyclerView.Adapter<StickerItemViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        StickerItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sticker, parent, false))

    override fun onBindViewHolder(holder: StickerItemViewHolder, position: Int) = holder.bind(items[position], clicksListener)
}
