/*
 * Renders universal messages for display, either as a flat preview string or as a Spannable where
 * each mention carries a MentionSpan. Both string entry points parse through
 * UniversalMessageParser.parseUniversalMessage, then walk the parts in order. TextParts become
 * their text, and MentionParts become '@' plus a name looked up in resolvedNameMap by
 * clearedIdentifier. A null or unparsable message gives an empty result.
 */
package me.lordedex.core_utils.data.models.ui.universal_messages

import android.content.res.ColorStateList
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import me.lordedex.core_utils.data.models.ui.universal_messages.parts.MentionPart
import me.lordedex.core_utils.data.models.ui.universal_messages.parts.TextPart
import me.lordedex.core_utils.ui.views.mentions.spans.MentionSpan
import me.lordedex.core_utils.ui.views.mentions.models.MentionInfoImpl

@Suppress("MemberVisibilityCanBePrivate")
object UniversalMessageHelper {

    private fun appendText(
        ssb: SpannableStringBuilder,
        part: TextPart
    ) {
        ssb.append(part.text)
    }

    private fun mentionText(
        part: MentionPart,
        resolvedNameMap: Map<String, String?>?
    ): String {
        var result = "@"

        // Only USER mentions produce text, falling back to clearedIdentifier when the map has no
        // name. Any other type returns an empty string, which the preview still joins, leaving a
        // doubled space.
        when (part.mentionType) {
            MentionPart.Type.USER -> {
                result += (resolvedNameMap?.get(part.clearedIdentifier) ?:
                    part.clearedIdentifier)
            }

            else -> return ""
        }

        return result
    }

    fun getPreviewText(
        universalMessage: String?,
        resolvedNameMap: Map<String, String?>?
    ): String = UniversalMessageParser
        .parseUniversalMessage(universalMessage)
        .let {
            getPreviewText(
                parts = it,
                resolvedNameMap = resolvedNameMap
            )
        }

    fun getPreviewText(
        parts: List<UniversalMessagePart>?,
        resolvedNameMap: Map<String, String?>?
    ): String = parts?.mapNotNull {
        when (it) {
            is TextPart -> {
                // Each text piece is trimmed and pieces are joined by single spaces, so 'Hi ', a
                // mention and ' there' become 'Hi @bob there'.
                it.text.trim()
            }

            is MentionPart -> {
                mentionText(it, resolvedNameMap)
            }

            else -> {
                null
            }
        }
    }?.joinToString(separator = " ") ?: ""

    fun getSpannableText(
        universalMessage: String?,
        resolvedNameMap: Map<String, String?>?,
        mentionColors: ColorStateList,
    ): Spannable = SpannableStringBuilder()
        .also { ssb ->
            UniversalMessageParser.parseUniversalMessage(universalMessage)?.forEach {
                // Only TextPart and MentionPart are handled; any other part kind is silently
                // skipped.
                when (it) {
                    is TextPart -> {
                        appendText(ssb, it)
                    }

                    is MentionPart -> {
                        addMentionSpan(ssb, it, resolvedNameMap, mentionColors)
                    }
                }
            }
        }

    private fun addMentionSpan(
        ssb: SpannableStringBuilder,
        part: MentionPart,
        resolvedNameMap: Map<String, String?>?,
        colors: ColorStateList
    ) {
        // The resolved name may be null; MentionInfoImpl then decides what displayName shows.
        val mentionInfo = MentionInfoImpl(part, resolvedNameMap?.get(part.clearedIdentifier))
        val span = MentionSpan(colors.defaultColor, mentionInfo)
        val replacement: Any = span
        val mentionString = "@" + mentionInfo.displayName

        val start = ssb.length
        // The span covers only '@name', and the space appended next stays outside it: with ssb
        // length 5 and '@bob', the span is 5..9 and the space sits at 9.
        val end = start + mentionString.length
        ssb.append("$mentionString ")
        ssb.setSpan(replacement, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
