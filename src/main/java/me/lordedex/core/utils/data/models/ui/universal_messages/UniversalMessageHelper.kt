/*
 * Renders a serialized universal message for display, either as a flat preview string or as a
 * Spannable with MentionSpans. Both public methods parse through UniversalMessageParser and then
 * walk the parts in order. The optional map resolves a mention's cleared identifier to a name, and
 * a null map simply leaves every name unresolved.
 */
package me.lordedex.core.utils.data.models.ui.universal_messages

import android.content.res.ColorStateList
import android.text.Spannable
import android.text.SpannableStringBuilder
import me.lordedex.core.utils.ui.views.mentions.MentionSpan
import me.lordedex.core.utils.data.models.ui.universal_messages.parts.MentionPart
import me.lordedex.core.utils.data.models.ui.universal_messages.parts.TextPart

object UniversalMessageHelper {

    private fun appendText(
        builder: SpannableStringBuilder,
        part: TextPart
    ) {
        builder.append(part.text)
    }

    private fun appendMention(
        builder: SpannableStringBuilder,
        part: MentionPart,
        clearedMemberMap: Map<String, String>?,
        mentionColor: ColorStateList
    ) {
        // A null map or a missing key gives a null name, which is passed on to MentionDialogModes
        // as is.
        val resolvedName = clearedMemberMap?.get(part.clearedIdentifier)

        val mentionDialogModes = MentionDialogModes(part, resolvedName)
        val span = MentionSpan(
            mentionColor.defaultColor,
            mentionDialogModes,
        )

        val displayText = "@${mentionDialogModes.displayName}"
        val start = builder.length
        // The span covers only "@name". The trailing space appended next falls outside it, and
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the mention.
        val end = start + displayText.length

        builder.append(displayText + " ")
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun mentionDisplayText(
        part: MentionPart,
        clearedMemberMap: Map<String, String>?
    ): String {
        // Only user mentions have a preview text
        return if (part.mentionType == MentionPart.Type.USER) buildString {
            append("@")
            // Falls back to the raw cleared identifier when the map lacks the key or is null.
            append(
                clearedMemberMap
                    ?.get(part.clearedIdentifier)
                    ?: part.clearedIdentifier
            )
        } else ""
    }

    /**
     * Each TextPart is trimmed and all entries are joined with single spaces. A non-user mention
     * adds an empty entry, which still gets a separator. Null parts give "".
     */
    private fun buildPreviewText(
        parts: List<UniversalMessagePart>?,
        clearedMemberMap: Map<String, String>?
    ): String {
        val result = mutableListOf<String>()

        parts?.forEach { part ->
            when (part) {
                is TextPart -> result.add(part.text.trim())
                is MentionPart -> result.add(mentionDisplayText(part, clearedMemberMap))
            }
        }

        return result.joinToString(" ")
    }

    /**
     * The parser returns an empty list on any failure, so a bad message yields an empty preview
     * rather than an error.
     */
    fun getPreviewText(
        msg: String?,
        mentionResolveMap: Map<String,String>?
    ): String {
        val parts = UniversalMessageParser.parseUniversalMessage(msg)
        return buildPreviewText(parts, mentionResolveMap)
    }

    fun getSpannableText(
        msg: String?,
        mentionResolveMap: Map<String,String>?,
        mentionColors: ColorStateList
    ): Spannable {
        val builder = SpannableStringBuilder()

        val parts = UniversalMessageParser.parseUniversalMessage(msg)
        // appendText adds only the raw text, so a TextPart's style does not appear in this output;
        // only the mentions carry spans.
        parts.forEach { part ->
            when (part) {
                is TextPart -> appendText(builder, part)
                is MentionPart -> appendMention(builder, part, mentionResolveMap, mentionColors)
            }
        }

        return builder
    }
}
