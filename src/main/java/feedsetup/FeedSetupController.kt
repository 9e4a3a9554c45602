package feedsetup

import me.lordedex.core.utils.data.models.adapter.channels.FeedExpandableCategory
import me.lordedex.feature.chats.presentation.feed.setup.FeedSetupViewModel.ViewEvent

/**
 * Builds the rows of the feed settings from the view state and turns taps on them into the view
 * model's events: the country row opens the country picker, the automatic row clears every
 * category, a category's box checks or clears it and its row opens its subcategories.
 */
class FeedSetupController(private val sendEvent: (ViewEvent) -> Unit) {

    fun buildItems(
        categories: List<FeedExpandableCategory>,
        countryName: String,
        isAutoRecommendationsChecked: Boolean,
    ): List<FeedSetupItem> {
        val items = mutableListOf<FeedSetupItem>(
            FeedSetupItem.CountryItem(countryName),
            FeedSetupItem.AutoRecommendationsItem(isAutoRecommendationsChecked),
        )
        categories.forEachIndexed { position, category ->
            items += FeedSetupItem.CategoryItem(position, category)
            if (category.isExpanded) {
                category.subcategories.forEachIndexed { subPosition, subcategory ->
                    items += FeedSetupItem.SubcategoryItem(position, subPosition, subcategory)
                }
            }
        }
        return items
    }

    fun onItemClick(item: FeedSetupItem) = when (item) {
        is FeedSetupItem.CountryItem -> sendEvent(ViewEvent.CancelEvent)
        is FeedSetupItem.AutoRecommendationsItem -> sendEvent(ViewEvent.ToggleAllEvent)
        is FeedSetupItem.CategoryItem -> sendEvent(ViewEvent.ToggleExpand(item.position))
        is FeedSetupItem.SubcategoryItem -> sendEvent(ViewEvent.ToggleSubcategory(item.parentPosition, item.position))
    }

    fun onCheckClick(item: FeedSetupItem) = when (item) {
        is FeedSetupItem.CategoryItem -> sendEvent(ViewEvent.ToggleCompleteCategory(item.position))
        else -> onItemClick(item)
    }
}
