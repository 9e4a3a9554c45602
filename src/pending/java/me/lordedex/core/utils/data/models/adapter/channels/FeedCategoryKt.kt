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
 * isRootCategory is true exactly when the subcategory list is empty.
 */
fun FeedCategory.toFeedSettingsCategoryServerModel() = FeedSettingsCategoryServer(
    id = this.id,
    isRootCategory = this.subcategories.isEmpty()
)
