package me.lordedex.feature.chats.presentation.virtual_numbers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.server.ServerVirtualNumber

/**
 * The user's virtual numbers, one row each; a row's menu button hands the number's id to onMore.
 */
class VirtualNumbersAdapter(private val onMore: (Int) -> Unit) :
    ListAdapter<ServerVirtualNumber, VirtualNumbersAdapter.ViewHolder>(DIFF) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val number: TextView = view.findViewById(R.id.tvNumber)
        val more: View = view.findViewById(R.id.ivMore)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_virtual_number, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.number.text = item.number
        holder.more.setOnClickListener { item.numberId?.let(onMore) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<ServerVirtualNumber>() {
            override fun areItemsTheSame(oldItem: ServerVirtualNumber, newItem: ServerVirtualNumber) = oldItem.numberId == newItem.numberId
            override fun areContentsTheSame(oldItem: ServerVirtualNumber, newItem: ServerVirtualNumber) = oldItem == newItem
        }
    }
}
