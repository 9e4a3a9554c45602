/*
 * Describes how many users a multi-select screen may pick and, for some kinds, which conversation
 * or channel the pick is for. Each subclass passes its limit up to the private base constructor,
 * usually defaulting to a companion constant, and callers branch on the subclass with when.
 */
package me.lordedex.feature.chats.presentation.users

import androidx.annotation.Keep
import java.io.Serializable

@Keep
sealed class SelectionOptions private constructor(
    val selectionLimit: Int,
) : Serializable {
    companion object {
        private const val SEND_CONTACTS_LIMIT = 1
        private const val CONFERENCE_LIMIT = 3
        /**
         * Default limit for ConversationOptions and GroupLimitOptions.
         */
        private const val GROUP_CHAT_LIMIT = 49
        private const val CHANNEL_LIMIT = 99
    }

    class ContactOptions(
        selectionLimit: Int = SEND_CONTACTS_LIMIT,
        conversationId: String,
    ) : SelectionOptions(selectionLimit)

    class ConversationOptions(
        selectionLimit: Int = GROUP_CHAT_LIMIT,
        val conversationId: String,
    ) : SelectionOptions(selectionLimit)

    class ChannelOptions(
        selectionLimit: Int = CHANNEL_LIMIT,
        val channelId: String
    ) :  SelectionOptions(selectionLimit)

    class ConferenceLimitOptions(
        selectionLimit: Int = CONFERENCE_LIMIT,
    ) : SelectionOptions(selectionLimit)

    class GroupLimitOptions(
            selectionLimit: Int = GROUP_CHAT_LIMIT
    ) : SelectionOptions(selectionLimit)

    /**
     * Has no default, so every caller must supply the limit.
     */
    class AddOwnersOptions(
        selectionLimit: Int,
        conversationId: String
    ) : SelectionOptions(selectionLimit)
}
