/*
 * Represents a run of text with optional styling, wrapped with the Text type identifier. Only the
 * text is serialised, as a one-element JSON array, so style is lost in the output.
 */
package me.lordedex.core.utils.data.models.ui.universal_messages.parts

import me.lordedex.core.utils.data.models.ui.universal_messages.TypeAndContent
import me.lordedex.core.utils.data.models.ui.universal_messages.UniversalMessagePart
import me.lordedex.core.utils.data.models.ui.universal_messages.UniversalTypeIdentifier

import org.json.JSONArray

/**
 * # [Text]
 *
 * JSONArray: `[text]`
 */
data class TextPart(val text: String, val style: Style? = null) : UniversalMessagePart {
    data class Style(
        val italic: Boolean = false,
        val bold: Boolean = false,
        val underline: Boolean = false
    )

    /**
     * Gives each style flag a one-letter code.
     */
    enum class StyleConstants(val identifier: String) {
        ITALIC("i"),
        BOLD("b"),
        UNDERLINE("u")
    }

    override fun toJson(): JSONArray {
        // For example, TextPart("hi", Style(bold = true)) serialises to ["hi"].
        return JSONArray().apply {
            put(text)
        }
    }

    override fun toTypeAndContent(): TypeAndContent {
        return TypeAndContent(UniversalTypeIdentifier.Text, toJson())
    }
}
