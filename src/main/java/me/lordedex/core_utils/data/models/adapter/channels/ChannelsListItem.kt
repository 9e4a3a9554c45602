/*
 * Turns a channel from either of two server models into a row item for a categorized channel list,
 * attaching the category id and name given by the caller. Null text fields become empty strings,
 * and the subscriber count is stored as text. The two factories build the image source
 * differently: Channel items use the channel icon with buildFileServerUrl, while ServerChannel
 * items use the avatar file id, passed through IdUtils.fileId, with buildFileIdUrl.
 */
package me.lordedex.core_utils.data.models.adapter.channels

import ids.IdUtils
import logging.Logger
import me.lordedex.core.utils.image.AvatarUrlBuilder

import me.lordedex.core.utils.data.models.server.http.channels.Channel
import me.lordedex.core.utils.data.models.server.http.channels.ServerChannel


/**
 * glideSource is typed Any? so it can hold whatever AvatarUrlBuilder returns; it stays null when
 * the source model has no icon or avatar id.
 */
data class ChannelsListItem(
    val channelId: String,
    val categoryName: String,
    val categoryId: String,
    val title: String = "",
    val description: String = "",
    val subscribersCount: String = "0",
    val avatarFileId: String? = null,
    val glideSource: Any? = null

) {
    companion object {
        fun fromCategoryNameAndChannel(
            categoryId: String,
            categoryName: String,
            channel: Channel,
            cookieString: String
        ): ChannelsListItem {
            // The image comes only from channel.icon, so a channel with an avatarFileId but no
            // icon gets avatarFileId set and glideSource null.
            return ChannelsListItem(
                channelId = channel.pid,
                categoryName = categoryName,
                categoryId = categoryId,
                title = channel.subject ?: "",
                description = channel.description ?: "",
                subscribersCount = channel.subscribersCount.toString(),
                avatarFileId = channel.avatarFileId,
                glideSource = channel.icon?.let { AvatarUrlBuilder.buildFileServerUrl(it, cookieString) }
            )
        }

        fun fromCategoryNameAndServerChannel(
            categoryId: String,
            categoryName: String,
            cookieString: String,
            serverChannel: ServerChannel
        ): ChannelsListItem {
            Logger.debug("-> args: categoryName: $categoryName, serverChannel: $serverChannel")
            // A null pid becomes an empty channelId, so callers cannot count on channelId being
            // unique or non-empty for these items.
            return ChannelsListItem(
                channelId = serverChannel.pid ?: "",
                categoryName = categoryName,
                categoryId = categoryId,
                title = serverChannel.subject ?: "",
                description = serverChannel.description ?: "",
                subscribersCount = serverChannel.subscribersCount.toString(),
                avatarFileId = serverChannel.avatarFileId,
                glideSource = serverChannel.avatarFileId?.let { AvatarUrlBuilder.buildFileIdUrl(IdUtils.fileId(it), cookieString) }
            )
        }
    }
}
