package me.lordedex.feature.chats.presentation.stickers.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import utils.setVisible

/**
 * The sticker packs list: each row opens its pack, or adds it to the user's packs or removes it.
 */
class StickersAdapter(private val listener: StickerPackListener) : RecyclerView.Adapter<StickersAdapter.Holder>() {

    private var items: List<StickerPackItem> = emptyList()

    fun setItems(items: List<StickerPackItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_sticker_pack, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position])

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.tvPackName)
        private val count: TextView = view.findViewById(R.id.tvPackCount)
        private val add: View = view.findViewById(R.id.btnAddPack)
        private val remove: View = view.findViewById(R.id.btnRemovePack)

        fun bind(item: StickerPackItem) {
            name.text = item.name
            count.text = item.countText
            add.setVisible(!item.isMine)
            remove.setVisible(item.isMine)
            add.setOnClickListener { listener.onAddClick(item) }
            remove.setOnClickListener { listener.onRemoveClick(item) }
            itemView.setOnClickListener { listener.onItemClick(item) }
        }
    }
}
