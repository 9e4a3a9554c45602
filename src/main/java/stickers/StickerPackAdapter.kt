package stickers

import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.lordedex.core.utils.data.models.adapter.stickers.StickerDialogDisplayableItem

/**
 * The pages of the input's sticker panel: one grid of stickers per pack.
 */
class StickerPackAdapter(private val listener: StickerClickListener) : RecyclerView.Adapter<StickerPackAdapter.Page>() {

    private var packs: List<StickerDialogDisplayableItem> = emptyList()

    fun submit(list: List<StickerDialogDisplayableItem>) {
        packs = list
        notifyDataSetChanged()
    }

    fun getItem(position: Int): StickerDialogDisplayableItem = packs[position]

    override fun getItemCount() = packs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Page(RecyclerView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutManager = GridLayoutManager(parent.context, 4)
    })

    override fun onBindViewHolder(holder: Page, position: Int) {
        holder.grid.adapter = StickerAdapter(packs[position].stickerData, listener)
    }

    class Page(val grid: RecyclerView) : RecyclerView.ViewHolder(grid)
}
