package searchlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.adapter.user_search.DisplayableUserSearchItem

/**
 * The people search's rows: a user's or chat's name with a call and a message button; a tap on
 * the row, or on a button, goes to the listener.
 */
class UsersSearchAdapter(
    private val listener: Listener
) : PagingDataAdapter<DisplayableUserSearchItem, UsersSearchAdapter.UserViewHolder>(DIFF) {

    interface Listener {
        fun onItemClick(item: DisplayableUserSearchItem)
        fun onCallClick(item: DisplayableUserSearchItem)
        fun onMessageClick(item: DisplayableUserSearchItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        UserViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_user_search, parent, false))

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.name.text = item.displayName
        item.avatarPlaceholder?.let { holder.avatar.setImageBitmap(it) } ?: holder.avatar.setImageDrawable(null)
        holder.itemView.setOnClickListener { listener.onItemClick(item) }
        holder.call.setOnClickListener { listener.onCallClick(item) }
        holder.message.setOnClickListener { listener.onMessageClick(item) }
    }

    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.ivSearchAvatar)
        val name: TextView = view.findViewById(R.id.tvSearchName)
        val call: View = view.findViewById(R.id.ivSearchCall)
        val message: View = view.findViewById(R.id.ivSearchMessage)
    }

    companion object {
        val DIFF = object : DiffUtil.ItemCallback<DisplayableUserSearchItem>() {
            override fun areItemsTheSame(oldItem: DisplayableUserSearchItem, newItem: DisplayableUserSearchItem) =
                oldItem.typeOfItem == newItem.typeOfItem && oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: DisplayableUserSearchItem, newItem: DisplayableUserSearchItem) =
                oldItem.displayName == newItem.displayName && oldItem.avatarPath == newItem.avatarPath
        }
    }
}
