@file:JvmName("FeedCategoryKt")

package me.lordedex.core.utils.data.models.adapter.channels

import me.lordedex.core.utils.data.models.server.http.FeedSettingsCategoryServer

/**
 * Subcategories and isChecked are dropped.
 */
fun FeedCategory.toDomain() = FeedSubcategory(
    channelsCount = this.channelsCount,
    name = this.name,
    id = this.id
)

/**
 * A root category is one whose subcategory list is empty; every other is sent as a subcategory.
 */
fun FeedCategory.toFeedSettingsCategoryServerModel() = FeedSettingsCategoryServer(
    categoryId = this.id,
    isSubcategory = this.subcategories.isNotEmpty()
)
