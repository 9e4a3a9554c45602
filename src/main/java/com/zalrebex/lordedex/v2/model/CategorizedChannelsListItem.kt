/*
 * Groups one category with the channels listed under it.
 */
package com.zalrebex.lordedex.v2.model

import com.zalrebex.pinngleme.core.model.v2.server.Channel

data class CategorizedChannelsListItem(
    val categoryEntity: CategoryEntity,
    val channels: List<Channel>
)
