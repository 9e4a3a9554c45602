package feedsetup

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.adapter.channels.FeedExpandableCategory

/**
 * A row of the feed settings: its title and check box.
 */
abstract class FeedSetupViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    protected val title: TextView = view.findViewById(R.id.feedSetupTitle)
    protected val check: CheckBox = view.findViewById(R.id.feedSetupCheck)

    fun bind(item: FeedSetupItem, controller: FeedSetupController) {
        check.visibility = View.VISIBLE
        check.alpha = 1f
        when (item) {
            is FeedSetupItem.CountryItem -> {
                title.text = itemView.context.getString(R.string.feed_setup_country, item.countryName)
                check.visibility = View.GONE
            }
            is FeedSetupItem.AutoRecommendationsItem -> {
                title.setText(R.string.feed_setup_auto)
                check.isChecked = item.isChecked
            }
            is FeedSetupItem.CategoryItem -> {
                title.text = itemView.context.getString(R.string.feed_setup_category, item.category.name, item.category.channelsCount)
                check.isChecked = item.category.isCheckedState != FeedExpandableCategory.CheckState.NONE
                // A half checked category shows its box faded.
                if (item.category.isCheckedState == FeedExpandableCategory.CheckState.HALF) check.alpha = 0.5f
            }
            is FeedSetupItem.SubcategoryItem -> {
                title.text = itemView.context.getString(R.string.feed_setup_category, item.subcategory.name, item.subcategory.channelsCount)
                check.isChecked = item.subcategory.isChecked
            }
        }
        itemView.setOnClickListener { controller.onItemClick(item) }
        check.setOnClickListener { controller.onCheckClick(item) }
    }
}

/** The country, automatic and category rows. */
class HeaderViewHolder(view: View) : FeedSetupViewHolder(view)

/** The subcategory rows, indented under their category. */
class ItemViewHolder(view: View) : FeedSetupViewHolder(view)
