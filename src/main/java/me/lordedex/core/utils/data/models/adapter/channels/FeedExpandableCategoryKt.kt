/*
 * Maps a server category, with an icon URI supplied by the caller, into an expandable category.
 */
@file:JvmName("FeedExpandableCategoryKt")

package me.lordedex.core.utils.data.models.adapter.channels

import android.net.Uri
import me.lordedex.core.utils.data.models.server.FeedCategoryServer

/**
 * Results start collapsed with CheckState NONE.
 */
fun FeedCategoryServer.toDomain(iconUrl: Uri) = FeedExpandableCategory(
    iconUrl = iconUrl,
    channelsCount = channelsCount,
    subcategories = subcategoryServers.map { it.toDomain() },
    name = name,
    id = id,
)
