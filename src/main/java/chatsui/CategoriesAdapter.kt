package chatsui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.Category
import me.lordedex.core.utils.data.models.adapter.channels.CategoryItem

interface CategoryClickListener {
    fun onCategoryClick(category: Category)
}

/**
 * The category chooser's rows: a category's name, checked when it is the picked one.
 */
class CategoriesAdapter(private val listener: CategoryClickListener) :
    ListAdapter<CategoryItem, CategoriesAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val view: CheckedTextView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_choose_category, parent, false) as CheckedTextView
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.view.text = item.category.name
        holder.view.isChecked = item.isChecked
        holder.view.setOnClickListener { listener.onCategoryClick(item.category) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<CategoryItem>() {
            override fun areItemsTheSame(oldItem: CategoryItem, newItem: CategoryItem) = oldItem.category.id == newItem.category.id
            override fun areContentsTheSame(oldItem: CategoryItem, newItem: CategoryItem) = oldItem == newItem
        }
    }
}
