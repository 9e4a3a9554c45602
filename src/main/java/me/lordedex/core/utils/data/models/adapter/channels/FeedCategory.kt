package me.lordedex.core.utils.data.models.adapter.channels

interface FeedCategory {
    val id: Long
    val name: String
    val channelsCount: Long
    /**
     * A category with no subcategories is sent to the server as a root category.
     */
    val subcategories: List<FeedSubcategory>
        get() = emptyList()

    val isChecked: Boolean get() = false
}
