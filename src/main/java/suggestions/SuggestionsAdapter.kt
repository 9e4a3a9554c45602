package suggestions

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import suggestionmodels.SuggestionItem

/**
 * The names offered while an @mention is typed: the items whose name starts with the typed
 * query (all of them for an empty query); the listener hears the matches and the chosen one.
 */
class SuggestionsAdapter(private val listener: Listener) : RecyclerView.Adapter<SuggestionsAdapter.Holder>() {

    interface Listener {
        fun onSuggestions(suggestions: List<SuggestionItem>)
        fun onItemSelected(item: SuggestionItem)
    }

    private var items: List<SuggestionItem> = emptyList()
    private var shown: List<SuggestionItem> = emptyList()

    fun setItems(list: List<SuggestionItem>?) {
        items = list.orEmpty()
    }

    fun filter(query: String?) {
        shown = if (query.isNullOrEmpty()) items else items.filter { it.displayName.startsWith(query, ignoreCase = true) }
        notifyDataSetChanged()
        listener.onSuggestions(shown)
    }

    override fun getItemCount() = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_input_suggestion, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = shown[position]
        holder.name.text = item.displayName
        holder.name.setOnClickListener { listener.onItemSelected(item) }
    }

    class Holder(val name: TextView) : RecyclerView.ViewHolder(name)
}
