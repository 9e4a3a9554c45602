package feedsetup

import me.lordedex.core.utils.data.models.adapter.channels.FeedExpandableCategory
import me.lordedex.core.utils.data.models.adapter.channels.FeedSubcategory

/**
 * A row of the feed settings list.
 */
sealed class FeedSetupItem {

    data class CountryItem(val countryName: String) : FeedSetupItem()

    data class AutoRecommendationsItem(val isChecked: Boolean) : FeedSetupItem()

    data class CategoryItem(val position: Int, val category: FeedExpandableCategory) : FeedSetupItem()

    data class SubcategoryItem(
        val parentPosition: Int,
        val position: Int,
        val subcategory: FeedSubcategory,
    ) : FeedSetupItem()
}
