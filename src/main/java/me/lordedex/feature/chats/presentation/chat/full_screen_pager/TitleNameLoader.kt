package me.lordedex.feature.chats.presentation.chat.full_screen_pager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.lordedex.core.utils.data.models.db.message.MessageWithProfile
import resources.StringResources as Strings
import utils.JidUtils

/**
 * Resolves the sender display name for the full-screen pager title.
 *
 * Called from the title name lookup of [FullScreenPagerViewModel].
 *
 * Resolution order:
 * 1. Sender profile non-empty first name → callback(first name)
 * 2. Sender profile non-empty nickname   → callback(nickname)
 * 3. Message entity senderName non-empty → callback(senderName)
 * 4. Name lookup fallback (uses [model.currentMessage].chatWith as the chat JID):
 *    a. JID is a channel id → load channel name via [ChannelNameLoader] on the main dispatcher
 *    b. JID is a group id   → load group title from the chat repository
 *    c. Any other JID       → callback(default title string)
 */
internal class TitleNameLoader(
    private val messageWithProfile: MessageWithProfile,
    private val callback: (String) -> Unit,
    private val model: FullScreenPagerViewModel,
) {
    suspend operator fun invoke() {
        // A null profile, or one with both names empty, falls through to senderName.
        messageWithProfile.profile?.let { profile ->
            if (!profile.firstName.isNullOrEmpty()) {
                callback(profile.firstName)
                // Each source that fires returns, so callback runs at most once per invocation.
                return
            } else if (!profile.nickname.isNullOrEmpty()) {
                callback(profile.nickname)
                return
            }
        }
        if (!messageWithProfile.message.messageEntity.getSenderName().isNullOrEmpty()) {
            callback(messageWithProfile.message.messageEntity.getSenderName()!!)
            return
        }
        // The JID comes from the view model's current message, not from messageWithProfile; a
        // missing message yields an empty string.
        val chatWithJid = model.currentMessage?.message?.messageEntity?.chatWith ?: ""
        when {
            // The channel lookup runs on the main dispatcher and suspends this call until it
            // finishes.
            JidUtils.isPid(chatWithJid) -> withContext(Dispatchers.Main) {
                ChannelNameLoader(model, chatWithJid, callback).invoke()
            }
            // A missing group or null title leaves callback uninvoked.
            JidUtils.isGid(chatWithJid) -> model.chatRepository.getGroup(chatWithJid)?.title?.let(callback)
            else -> callback(model.resourceManager.getString(Strings.defaultTitle))
        }
    }
}
