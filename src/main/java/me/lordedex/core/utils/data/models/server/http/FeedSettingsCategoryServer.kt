/*
 * Pairs a category id with a flag marking whether it is a subcategory.
 */
package me.lordedex.core.utils.data.models.server.http

data class FeedSettingsCategoryServer(
    val categoryId: Long,
    val isSubcategory: Boolean
)
