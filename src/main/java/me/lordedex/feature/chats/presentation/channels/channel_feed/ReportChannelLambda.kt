/*
 * Reports the feed's selected message in this channel, with the given action and description, and
 * returns the repository's result.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import me.lordedex.core.utils.arch.ServiceResult
import me.lordedex.core.utils.data.models.server.ReportAction
import me.lordedex.core.utils.data.models.server.ReportMessage

suspend fun reportChannelLambda(model: ChannelFeedViewModel, action: ReportAction, description: String):
    ServiceResult<String> = model.chatRepository.reportMessage(ReportMessage(model.selectedItem?.messageId ?: "",
        model.channelId,
        action,
        description
    )
)
