package me.lordedex.core.utils.data

/**
 * The notification channels the app posts on. Channels with any other id are removed when the
 * database moves to version 42.
 */
enum class ChannelCategory2(val channelId: String) {
    MESSAGES("messages"),
    CALLS("calls"),
    CHANNELS("channels"),
}
