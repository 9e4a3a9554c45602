package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.adapter.pick_recipient.RecipientItem

/**
 * The recipient picker's list: each row shows a conversation's name and a check box; a tap checks
 * or unchecks it.
 */
class RecipientsAdapter : RecyclerView.Adapter<RecipientsAdapter.RecipientViewHolder>() {

    private val items = mutableListOf<RecipientItem>()

    init {
        setHasStableIds(true)
    }

    fun setItems(list: List<RecipientItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemId(position: Int) = items[position].getStableId()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecipientViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recipient, parent, false))

    override fun onBindViewHolder(holder: RecipientViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        holder.checkBox.isChecked = item.checked
        holder.itemView.setOnClickListener {
            item.checked = !item.checked
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }

    class RecipientViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvRecipientName)
        val checkBox: CheckBox = view.findViewById(R.id.cbRecipient)
    }
}
