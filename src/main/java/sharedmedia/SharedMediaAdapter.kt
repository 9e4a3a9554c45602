package sharedmedia

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.adapter.group.DisplayableGroupItem
import me.lordedex.core.utils.data.models.adapter.group.MediaItem
import me.lordedex.core.utils.data.models.adapter.group.UserItem
import utils.setVisible

/**
 * The rows of an info screen's shared media (images) and members, each in the layout its item
 * names.
 */
class SharedMediaAdapter(private val listener: SharedMediaListener) :
    RecyclerView.Adapter<SharedMediaAdapter.ViewHolder>() {

    private var items: List<DisplayableGroupItem> = emptyList()

    fun setItems(items: List<DisplayableGroupItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].layout

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position], listener)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: DisplayableGroupItem, listener: SharedMediaListener) {
            itemView.setOnClickListener { listener.onItemClick(item) }
            itemView.setOnLongClickListener {
                listener.onItemLongClick(item)
                true
            }
            when (item) {
                is MediaItem -> itemView.findViewById<ImageView>(R.id.ivSharedMedia)?.let { image ->
                    item.image?.showChannelImage(image) {} ?: image.setImageResource(R.drawable.ic_media_placeholder)
                }
                is UserItem -> {
                    itemView.findViewById<TextView>(R.id.tvMemberName)?.text = item.name
                    itemView.findViewById<TextView>(R.id.tvMemberLastOnline)?.apply {
                        text = item.lastOnline
                        setVisible(!item.lastOnline.isNullOrEmpty())
                    }
                    itemView.findViewById<ImageView>(R.id.ivMemberAvatar)?.let { avatar ->
                        Glide.with(avatar).load(item.avatar).placeholder(R.drawable.default_contact_avatar).circleCrop().into(avatar)
                    }
                    itemView.findViewById<View>(R.id.ivMemberRemove)?.setOnClickListener { listener.onRemoveClick(item) }
                }
            }
        }
    }
}
