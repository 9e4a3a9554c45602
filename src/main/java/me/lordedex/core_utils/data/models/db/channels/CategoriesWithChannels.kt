/*
 * Holds one CategoryEntity as its only field, with no channel list.
 */
package me.lordedex.core_utils.data.models.db.channels

import me.lordedex.core.utils.data.models.db.channels.CategoryEntity

data class CategoriesWithChannels(
    val categoryEntity: CategoryEntity
)
