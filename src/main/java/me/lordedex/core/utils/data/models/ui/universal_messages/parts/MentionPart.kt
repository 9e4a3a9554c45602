/*
 * Models a mention inside a message as a type code plus an identifier. It serialises to a
 * two-element JSON array and wraps that array with the Mention type identifier for typed
 * transport. resolvedString is carried with the part but never serialised.
 */
package me.lordedex.core.utils.data.models.ui.universal_messages.parts

import me.lordedex.core.utils.data.models.ui.universal_messages.TypeAndContent
import me.lordedex.core.utils.data.models.ui.universal_messages.UniversalMessagePart
import me.lordedex.core.utils.data.models.ui.universal_messages.UniversalTypeIdentifier
import me.lordedex.core.utils.data.models.ui.universal_messages.exceptions.UnknownMentionTypeIdentifier

import org.json.JSONArray

import utils.JidUtils

/**
 * # [Mention]
 *
 * <strong><i>JSONArray:</i></strong> `[mentionType, identifier]`
 */
data class MentionPart(
    val mentionType: Type,
    val identifier: String,
    val resolvedString: String? = null
) : UniversalMessagePart {
    /**
     * JidUtils.normalize runs once, on first access, and the result is reused by clearedIdentifier
     * after that.
     */
    private val clearedIdentifierLazy by lazy { JidUtils.normalize(identifier) }
    val clearedIdentifier get() = clearedIdentifierLazy

    enum class Type(val identifier: String) {
        USER("u"),
        GROUP("g"),
        CHANNEL("c");

        companion object {
            @Throws(UnknownMentionTypeIdentifier::class)
            fun fromString(identifier: String): Type {
                // Matching is exact, so "U" or "user" throws instead of falling back to a default.
                return entries.firstOrNull { it.identifier == identifier } ?: throw UnknownMentionTypeIdentifier(
                    identifier
                )
            }
        }
    }

    /**
     * For example, Type.USER with "x" gives ["u","x"], using the raw identifier rather than the
     * normalised one.
     */
    override fun toJson(): JSONArray {
        return JSONArray().apply {
            put(mentionType.identifier)
            put(identifier)
        }
    }

    override fun toTypeAndContent(): TypeAndContent {
        return TypeAndContent(UniversalTypeIdentifier.Mention, toJson())
    }
}
