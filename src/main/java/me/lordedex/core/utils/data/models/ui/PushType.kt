package me.lordedex.core.utils.data.models.ui

/**
 * Push notification type
 */
enum class PushType {
    /**
     * ALL is an ordinary constant; nothing here makes it include the other types.
     */
    CONTACT_JOINED, CHAT, GROUP, CHANNEL, ALL
}
