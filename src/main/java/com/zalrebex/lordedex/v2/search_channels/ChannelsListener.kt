/*
 * Callback reporting which channel row was tapped and its position.
 */
package com.zalrebex.lordedex.v2.search_channels

import com.zalrebex.pinngleme.core.model.v2.server.Channel

interface ChannelsListener {
    fun onChannelClicked(channel: Channel, position: Int)
}
