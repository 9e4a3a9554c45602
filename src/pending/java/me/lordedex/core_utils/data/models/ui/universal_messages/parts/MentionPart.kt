/*
 * Models a mention in a universal message as a one-letter type code plus an identifier. It
 * serializes to a two-element JSON array tagged with the Mention identifier, and Type.fromString
 * maps codes back.
 */
package me.lordedex.core_utils.data.models.ui.universal_messages.parts

import l.a.j.AppPrefixHelper
import me.lordedex.core_utils.data.models.ui.universal_messages.TypeAndContent
import me.lordedex.core_utils.data.models.ui.universal_messages.UniversalMessagePart
import me.lordedex.core_utils.data.models.ui.universal_messages.UniversalTypeIdentifier
import me.lordedex.core_utils.data.models.ui.universal_messages.exceptions.UnknownMentionTypeIdentifier
import org.json.JSONArray

data class MentionPart(
    val mentionType: Type,
    val identifier: String,
    var resolvedString: String? = null
) : UniversalMessagePart {

    /**
     * Recomputed from identifier on every read, so it tracks any change to identifier;
     * resolvedString plays no part.
     */
    val clearedIdentifier: String get() = AppPrefixHelper.stripper.strip(identifier)

    override fun toJson(): JSONArray {
        return JSONArray().apply {
            // Order matters: the code comes first, then the identifier, so USER "abc" gives
            // ["u","abc"].
            put(mentionType.identifier)
            put(identifier)
        }
    }

    override fun toTypeAndContent(): TypeAndContent {
        return TypeAndContent(UniversalTypeIdentifier.Mention, toJson())
    }

    enum class Type(val identifier: String) {
        USER("u"),
        GROUP("g"),
        CHANNEL("c");

        companion object {
            @Throws(UnknownMentionTypeIdentifier::class)
            fun fromString(identifier: String): Type {
                // Exact, case-sensitive match on the code, so "x" or "U" throws.
                return entries.firstOrNull { it.identifier == identifier }
                    ?: throw UnknownMentionTypeIdentifier(identifier)
            }
        }
    }
}
