package me.lordedex.core.utils.data.models.adapter.channels

interface FeedCategory {
    val id: Long
    val name: String
    val channelsCount: Long
    /**
     * A FeedSubcategory has none; it alone is sent to the server as a subcategory.
     */
    val subcategories: List<FeedSubcategory>
        get() = emptyList()

    val isChecked: Boolean get() = false
}
