package adapter

import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem

/**
 * Gives the channel feed's items from the first to the last of the given adapter positions.
 */
fun interface ChannelItemProvider {
    fun getChannelItems(first: Int, last: Int): List<DisplayableChannelItem>
}
