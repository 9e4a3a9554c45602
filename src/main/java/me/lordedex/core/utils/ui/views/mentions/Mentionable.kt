package me.lordedex.core.utils.ui.views.mentions

import me.lordedex.core.utils.data.models.ui.universal_messages.parts.MentionPart

/**
 * Whom a mention names: shown as "@displayName", sent as mentionType and id.
 */
interface Mentionable {
    val id: String
    val mentionType: MentionPart.Type
    val displayName: String
}
