/*
 * Holds the fixed string ids of the recommended and personal feed channels.
 */
package me.lordedex.core.utils.data.models

object FeedContract {

    const val RECOMMENDED_FEED_CHANNEL_ID: String = "RECOMMENDED_FEED"
    const val MY_FEED_CHANNEL_ID: String = "MY_FEED"
}
