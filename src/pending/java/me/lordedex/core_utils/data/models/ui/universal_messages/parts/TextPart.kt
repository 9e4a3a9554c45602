/*
 * Models a text segment of a universal message with optional style flags, and serializes it to a
 * JSON array tagged with the Text identifier.
 */
package me.lordedex.core_utils.data.models.ui.universal_messages.parts

import me.lordedex.core_utils.data.models.ui.universal_messages.TypeAndContent
import me.lordedex.core_utils.data.models.ui.universal_messages.UniversalMessagePart
import me.lordedex.core_utils.data.models.ui.universal_messages.UniversalTypeIdentifier
import org.json.JSONArray

data class TextPart(
    val text: String,
    val style: Style? = null
): UniversalMessagePart {

    override fun toJson(): JSONArray {
        return JSONArray().apply {
            // The array holds only the text, so "hi" gives ["hi"] whatever the style.
            put(text)
        }
    }

    override fun toTypeAndContent(): TypeAndContent {
        return TypeAndContent(UniversalTypeIdentifier.Text, toJson())
    }

    data class Style(
        val italic: Boolean = false,
        val bold: Boolean = false,
        val underline: Boolean = false
    )

    /**
     * Maps each style flag to a one-letter code.
     */
    enum class StyleConstants(val identifier: String) {
        ITALIC("i"),
        BOLD("b"),
        UNDERLINE("u")
    }
}
