package adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.adapter.profile.ShortProfileGroupCall
import me.lordedex.core.utils.data.models.db.group.GroupCallStatus

/**
 * The members of a conference call in a row: each with its avatar, name and state in the call
 * (the one clicked last stays selected), then the button that adds people.
 */
class CallMembersAdapter(
    private val listener: OnItemClickListener,
    private val avatars: Map<String, Drawable>,
) : RecyclerView.Adapter<CallMembersAdapter.MemberHolder>() {

    interface OnItemClickListener {
        fun onItemClick(item: ShortProfileGroupCall)
    }

    private var items: List<ShortProfileGroupCall> = listOf(ShortProfileGroupCall(isAddUserHolder = true))
    private var selectedId: String? = null

    fun submit(members: Map<String, ShortProfileGroupCall>) {
        items = members.values.sortedBy { it.fullName() } + ShortProfileGroupCall(isAddUserHolder = true)
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedId = null
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberHolder =
        MemberHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_call_member, parent, false))

    override fun onBindViewHolder(holder: MemberHolder, position: Int) {
        val item = items[position]
        with(holder) {
            if (item.isAddUserHolder) {
                avatar.setImageResource(R.drawable.ic_call_add_member)
                name.setText(R.string.add_to_group)
            } else {
                avatar.setImageDrawable(avatars[item.idProfile])
                name.text = item.fullName()
            }
            itemView.isSelected = item.idProfile == selectedId && !item.isAddUserHolder
            // a member who has not joined (yet) shows faded
            itemView.alpha = if (item.isAddUserHolder || item.groupCallStatus == GroupCallStatus.JOINED) 1f else 0.5f
            talking.visibility = if (item.isTalking) View.VISIBLE else View.INVISIBLE
            itemView.setOnClickListener {
                if (!item.isAddUserHolder) selectedId = item.idProfile
                notifyDataSetChanged()
                listener.onItemClick(item)
            }
        }
    }

    class MemberHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.ivMemberAvatar)
        val name: TextView = view.findViewById(R.id.tvMemberName)
        val talking: View = view.findViewById(R.id.vMemberTalking)
    }
}
