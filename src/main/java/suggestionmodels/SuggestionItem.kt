package suggestionmodels

import me.lordedex.core.utils.data.models.db.profile.ShortProfile
import me.lordedex.core.utils.data.models.ui.universal_messages.parts.MentionPart
import me.lordedex.core.utils.ui.views.mentions.Mentionable

/**
 * A name the input offers to mention.
 */
sealed interface SuggestionItem : Mentionable

/** A group member offered for an @mention. */
data class ProfileSuggestionItem(val profile: ShortProfile) : SuggestionItem {
    override val id: String get() = profile.idProfile
    override val mentionType: MentionPart.Type get() = MentionPart.Type.USER
    override val displayName: String get() = listOfNotNull(profile.firstName, profile.lastName).joinToString(" ").trim()
}
