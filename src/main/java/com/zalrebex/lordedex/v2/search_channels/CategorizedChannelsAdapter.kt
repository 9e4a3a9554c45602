/*
 * Feeds a vertical list of category rows to a RecyclerView, inflating one row layout per item and
 * passing binding to CategorizedChannelsViewHolder along with the shared listener. update replaces
 * the whole list and redraws every row.
 */
package com.zalrebex.lordedex.v2.search_channels

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.v2.model.CategorizedChannelsListItem

class CategorizedChannelsAdapter(private val listener: CategorizedChannelsListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var recyclerView: RecyclerView? = null

    private var items = mutableListOf<CategorizedChannelsListItem>()

    override fun getItemCount(): Int {
        return items.size
    }

    private fun getItem(position: Int) = items[position]


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_categorized_channels, viewGroup, false)
        return CategorizedChannelsViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as CategorizedChannelsViewHolder).bind(getItem(position), position, listener)
    }

    fun update(newList: List<CategorizedChannelsListItem>) {
        // The cast needs newList to be a MutableList at runtime; the reference is stored as is, so
        // later changes made through it show up in this adapter.
        items = newList as MutableList<CategorizedChannelsListItem>
        // Rebinds every row, since no item-level diff is computed.
        notifyDataSetChanged()
    }
}
