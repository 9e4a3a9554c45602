package me.lordedex.core.utils.data.models.ui.universal_messages

import me.lordedex.core.utils.data.models.ui.universal_messages.parts.MentionPart
import me.lordedex.core.utils.ui.views.mentions.Mentionable

/**
 * A mention read from a message: the member's name where it is known, else the cleared identifier.
 */
class MentionDialogModes(part: MentionPart, resolvedName: String?) : Mentionable {
    override val id: String = part.identifier
    override val mentionType: MentionPart.Type = part.mentionType
    override val displayName: String = resolvedName ?: part.clearedIdentifier
}
