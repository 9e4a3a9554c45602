/*
 * Pairs a channel's string id with a numeric category id.
 */
package me.lordedex.core_utils.data.models.db.channels

import me.lordedex.core.utils.data.models.db.channels.CategoryEntity

data class ChannelCategoryLink(
    val channelId: String,
    val categoryId: Long,
)
