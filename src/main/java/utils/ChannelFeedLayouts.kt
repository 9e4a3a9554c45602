package utils

import android.content.Context

/**
 * The channel feed's layout by the screen's width: a post's pictures side by side, two on a wide
 * screen (600dp and more), else one.
 */
object ChannelFeedLayouts {

    fun getSpanCount(context: Context): Int =
        if (context.resources.configuration.smallestScreenWidthDp >= 600) 2 else 1
}
