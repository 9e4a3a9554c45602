package feedadapter

import android.view.View
import me.lordedex.core.utils.data.models.adapter.channels.ChannelMessagesListItem
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem

/**
 * What a channel feed's rows ask of their screen.
 */
interface ChannelItemCallback {
    /** The post's like button: from the user's like state to the new one. */
    fun onItemAction(item: DisplayableChannelItem, code: Int, position: Int)

    /** A post of the user's has gone out. */
    fun onMessageSent(localId: String)

    /** The post's menu (a long click on it). */
    fun onItemMenu(item: DisplayableChannelItem, view: View?)

    /** The post's share button. */
    fun onMessageClick(item: ChannelMessagesListItem, position: Int)

    /** The post's row is shown: what it shows is loaded. */
    fun onItemSelected(message: DisplayableChannelItem)

    /** A long click on the post's picture: it is saved. */
    fun onMessageLongClick(item: ChannelMessagesListItem, position: Int)

    /** A click on the post: its picture opens full screen. */
    fun onItemClicked(item: DisplayableChannelItem, view: View?)

    fun onItemSwiped(item: DisplayableChannelItem)
}
