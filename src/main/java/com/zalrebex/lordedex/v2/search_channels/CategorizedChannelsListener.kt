/*
 * Receives taps on a category row or its see-all link, and on a channel within a row.
 */
package com.zalrebex.lordedex.v2.search_channels

import com.zalrebex.lordedex.v2.model.CategorizedChannelsListItem
import com.zalrebex.pinngleme.core.model.v2.server.Channel

interface CategorizedChannelsListener {
    fun onCategoryClicked(listItem: CategorizedChannelsListItem)
    fun onChannelClicked(channel: Channel, position: Int)
}
