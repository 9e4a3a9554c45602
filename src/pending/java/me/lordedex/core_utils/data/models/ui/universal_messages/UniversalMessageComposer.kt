/*
 * Turns message parts, or a Spannable holding mention spans, into the universal message JSON
 * string. The Spannable path collects every ReplacementSpan and orders them by start offset. It
 * then cuts the text into TextPart runs between the spans, and each span becomes a MentionPart
 * only if it is a MentionSpan. Both paths end in the list overload, which puts each part's
 * [identifier, content] array into one outer JSON array.
 */
package me.lordedex.core_utils.data.models.ui.universal_messages

import android.text.Spannable
import android.text.style.ReplacementSpan
import me.lordedex.core_utils.data.models.ui.universal_messages.parts.MentionPart
import me.lordedex.core_utils.data.models.ui.universal_messages.parts.TextPart
import me.lordedex.core_utils.ui.views.mentions.spans.MentionSpan
import org.json.JSONArray

object UniversalMessageComposer {

    fun composeUniversalMessage(partsList: List<UniversalMessagePart>): String {
        val json = JSONArray()

        for (part in partsList) {
            json.put(part.toTypeAndContent().toJson())
        }

        return json.toString()
    }

    private fun addMentionPart(
        span: Any?,
        partsList: ArrayList<UniversalMessagePart>
    ) {
        val mentionPart = when (span) {
            is MentionSpan -> {
                // The span's mention type and id are all that is kept; the visible '@name' text
                // inside the span is not stored.
                MentionPart(span.mention.mentionType, span.mention.id)
            }

            else -> {
                null
            }
        }

        mentionPart?.let {
            partsList.add(it)
        }
    }

    /**
     * True only when a MentionSpan exists; other ReplacementSpans alone do not make a message
     * universal.
     */
    fun isUniversalMessage(editable: Spannable): Boolean =
        editable.getSpans(0, editable.length, MentionSpan::class.java).isNotEmpty()

    fun composeUniversalMessage(editable: Spannable): String {
        val spans: Array<out ReplacementSpan> = editable.getSpans(0, editable.length, ReplacementSpan::class.java)

        val partsList = ArrayList<UniversalMessagePart>()

        // With no spans, the whole text, even if blank, becomes a single TextPart.
        if (spans.isEmpty()) {
            partsList.add(
                TextPart(
                    text = editable.toString()
                )
            )
        } else {
            val sortedSpans = spans.map {
                val start = editable.getSpanStart(it)
                val end = editable.getSpanEnd(it)
                SpanHolder(it, start, end)
            }.let {
                if (it.size > 1) it.sortedBy { span -> span.start }
                else it
            }

            // do the parsing

            var index = 0

            sortedSpans.forEach {
                // Text between the previous span end and this span start becomes a TextPart, and
                // adjacent spans add none. For example, 'hi @bob ok' with a span over 3..7 yields
                // 'hi ', the mention, then ' ok'.
                if (index != it.start) {
                    partsList.add(
                        TextPart(
                            text = editable.subSequence(index, it.start).toString()
                        )
                    )
                }

                // A ReplacementSpan that is not a MentionSpan adds no part, yet its covered text
                // is still skipped because index moves to its end.
                addMentionPart(it.span, partsList)

                index = it.end
            }

            if (index < editable.length) {
                val endSegmentString = editable.subSequence(index, editable.length).toString()

                // A trailing segment made only of whitespace is dropped, unlike leading or middle
                // segments.
                if (endSegmentString.isNotBlank()) {
                    partsList.add(
                        TextPart(text = endSegmentString)
                    )
                }
            }
        }

        return composeUniversalMessage(partsList)
    }

    private data class SpanHolder(val span: Any, val start: Int, val end: Int)
}
