package selected

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.adapter.user_search.DisplayableUserSearchItem

/**
 * The people picked so far, in the order they were picked, each with a button that takes them
 * out again.
 */
class SelectedUsersAdapter(
    private val listener: OnRemoveClickListener,
) : ListAdapter<DisplayableUserSearchItem, SelectedUsersAdapter.SelectedViewHolder>(DIFF) {

    interface OnRemoveClickListener {
        fun onRemoveClick(item: DisplayableUserSearchItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SelectedViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_selected_user, parent, false))

    override fun onBindViewHolder(holder: SelectedViewHolder, position: Int) {
        val item = getItem(position)
        holder.name.text = item.displayName
        holder.remove.setOnClickListener { listener.onRemoveClick(item) }
    }

    class SelectedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvSelectedName)
        val remove: View = view.findViewById(R.id.ivSelectedRemove)
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<DisplayableUserSearchItem>() {
            override fun areItemsTheSame(oldItem: DisplayableUserSearchItem, newItem: DisplayableUserSearchItem) =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: DisplayableUserSearchItem, newItem: DisplayableUserSearchItem) =
                oldItem.displayName == newItem.displayName
        }
    }
}
