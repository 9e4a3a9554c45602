package me.lordedex.feature.chats.presentation.profile

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.adapter.avatars.AvatarItem
import me.lordedex.core.utils.data.models.adapter.avatars.ListItem

/**
 * Told when an earlier avatar or the add button is clicked.
 */
interface AvatarClickListener {
    fun onAvatarSelected(avatarPath: String)
    fun onAddAvatarClicked()
}

/**
 * The user's earlier avatars after an add button (AddItem), as small images.
 */
class AvatarsAdapter(private val listener: AvatarClickListener) : RecyclerView.Adapter<AvatarsAdapter.Holder>() {

    private var items: List<ListItem> = emptyList()

    fun setAvatars(items: List<ListItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val size = parent.resources.getDimensionPixelSize(R.dimen.profile_avatar_size)
        return Holder(ImageView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(size, size) })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        when (val item = items[position]) {
            is AvatarItem -> {
                Glide.with(holder.image).load(item.avatarPath).into(holder.image)
                holder.image.setOnClickListener { listener.onAvatarSelected(item.avatarPath) }
            }
            else -> {
                Glide.with(holder.image).clear(holder.image)
                holder.image.setImageResource(R.drawable.button_edit_mode)
                holder.image.setOnClickListener { listener.onAddAvatarClicked() }
            }
        }
    }

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)
}
