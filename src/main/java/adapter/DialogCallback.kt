package adapter

import android.view.View
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core.utils.data.models.ui.universal_messages.parts.MentionPart

/**
 * What a conversation's message rows tell their screen: a message clicked, its menu asked for,
 * its reply or a mention clicked, a file or GIF opened, a voice message played.
 */
interface DialogCallback {
    fun onTypingChanged(visible: Boolean)
    fun onSearchChanged(text: String?)
    fun onMessageItemClicked(item: DisplayableMessageChatItem, anchorView: View?)
    fun onMessageReplyClicked(displayableChatItem: DisplayableMessageChatItem)
    fun onMention(mention: MentionPart)
    fun onFileClicked(id: String?, pos: Int)
    fun onGifClicked(id: String?, pos: Int)
    fun onPlayClicked(id: String?, pos: Int)
    fun onMenuClicked(item: DisplayableMessageChatItem, anchorView: View)
}
