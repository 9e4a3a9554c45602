package contacts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.adapter.user_search.DisplayableUserSearchItem
import me.lordedex.core.utils.data.models.adapter.user_search.SearchContactItem
import searchlist.UsersSearchAdapter
import utils.setVisible

/**
 * Told what the user did with a row of the people picker: tapped it, ticked it, or asked to invite
 * the contact.
 */
interface ContactClickListener {
    fun onItemTap(item: DisplayableUserSearchItem, anchorView: View)
    fun onItemSelect(item: DisplayableUserSearchItem)
    fun onItemMore(item: DisplayableUserSearchItem)
}

/**
 * The people picker's rows: a contact's name, a tick for the app's users (ticked when picked) and
 * an invite button for those who are not users yet.
 */
class ContactsAdapter(
    private val listener: ContactClickListener,
) : PagingDataAdapter<DisplayableUserSearchItem, ContactsAdapter.ContactViewHolder>(UsersSearchAdapter.DIFF) {

    private var selectedIds: Set<String> = emptySet()

    fun setSelectedItems(items: Set<DisplayableUserSearchItem>) {
        selectedIds = items.map { it.id }.toSet()
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ContactViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_contact_select, parent, false))

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val item = getItem(position) ?: return
        val isUser = (item as? SearchContactItem)?.isLordedex != false
        holder.name.text = item.displayName
        item.avatarPlaceholder?.let { holder.avatar.setImageBitmap(it) }
        holder.selected.setVisible(isUser)
        holder.selected.setOnCheckedChangeListener(null)
        holder.selected.isChecked = item.id in selectedIds
        holder.selected.setOnCheckedChangeListener { _, _ -> listener.onItemSelect(item) }
        holder.invite.setVisible(!isUser)
        holder.invite.setOnClickListener { listener.onItemMore(item) }
        holder.itemView.setOnClickListener { listener.onItemTap(item, it) }
    }

    class ContactViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.ivContactAvatar)
        val name: TextView = view.findViewById(R.id.tvContactName)
        val selected: CheckBox = view.findViewById(R.id.cbContactSelected)
        val invite: View = view.findViewById(R.id.tvContactInvite)
    }
}
