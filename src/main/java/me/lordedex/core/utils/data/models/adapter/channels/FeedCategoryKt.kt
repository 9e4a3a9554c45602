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
 * A FeedSubcategory is sent as a subcategory; every other category, with or without subcategories,
 * as a root category.
 */
fun FeedCategory.toFeedSettingsCategoryServerModel() = FeedSettingsCategoryServer(
    categoryId = this.id,
    isSubcategory = this is FeedSubcategory
)
