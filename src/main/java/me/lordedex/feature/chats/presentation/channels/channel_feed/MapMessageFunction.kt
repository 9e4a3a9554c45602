/*
 * Function object that turns each stored message into the item the channel list shows, handing the
 * conversion to the channel repository's toDisplayableItem.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem
import me.lordedex.core.utils.data.models.db.message.Message
import repository.ChannelRepository

class MapMessageFunction(private val receiver: ChannelRepository) : suspend (Message) -> DisplayableChannelItem{

    override suspend fun invoke(message: Message): DisplayableChannelItem {

        return receiver.toDisplayableItem(message)
    }
}
