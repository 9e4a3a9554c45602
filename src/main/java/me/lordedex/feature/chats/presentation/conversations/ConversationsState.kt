package me.lordedex.feature.chats.presentation.conversations

import me.lordedex.core.utils.ui.dialog.mute.MuteOption

/**
 * The chats tab: loading until the list's first load ends; empty when that load found no chat.
 */
data class ConversationsState(
    override val isLoading: Boolean = false,
    val isAtTop: Boolean = true,
    override val errorMessage: String? = null,
) : BaseChatsTabFragment.TabState {
    val isEmpty: Boolean get() = !isLoading && isAtTop
}

/**
 * The mute dialog's current choice for a conversation.
 */
data class MuteArgs(val option: MuteOption, val conversationId: String)
