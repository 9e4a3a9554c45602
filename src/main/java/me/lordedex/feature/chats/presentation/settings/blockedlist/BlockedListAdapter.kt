package me.lordedex.feature.chats.presentation.settings.blockedlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import blockeduser.UiState
import com.zalrebex.lordedex.R

/**
 * The blocked users, one row each; a tap on a row is handed to onClick.
 */
class BlockedListAdapter(private val onClick: (UiState) -> Unit) :
    ListAdapter<UiState, BlockedListAdapter.ViewHolder>(DIFF) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_blocked_user, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.name.text = item.name
        holder.itemView.setOnClickListener { onClick(item) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<UiState>() {
            override fun areItemsTheSame(oldItem: UiState, newItem: UiState) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: UiState, newItem: UiState) = oldItem == newItem
        }
    }
}
