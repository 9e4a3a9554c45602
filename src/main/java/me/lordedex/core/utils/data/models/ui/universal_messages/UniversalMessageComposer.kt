/*
 * Turns an editable Spannable that carries MentionSpan ranges into the universal message JSON
 * string. Text between mentions becomes TextParts and each span becomes a MentionPart. The
 * resulting list is serialized through each part's TypeAndContent. The Spannable overload builds
 * that list and then hands it to the list overload.
 */
package me.lordedex.core.utils.data.models.ui.universal_messages

import android.text.Spannable
import me.lordedex.core.utils.ui.views.mentions.MentionSpan
import me.lordedex.core.utils.data.models.ui.universal_messages.parts.MentionPart
import me.lordedex.core.utils.data.models.ui.universal_messages.parts.TextPart
import org.json.JSONArray

object UniversalMessageComposer {

    private data class SpanHolder(
        val span: Any,
        val start: Int,
        val end: Int
    )

    /**
     * Only a MentionSpan yields a part; any other span is ignored. The parameter is typed Any
     * because SpanHolder stores the span as Any.
     */
    private fun addMentionPart(span: Any?, list: ArrayList<UniversalMessagePart>) {
        val msgPart: MentionPart? = when (span) {
            is MentionSpan -> {
                span.mention.let { mentionDialogModes ->
                    MentionPart(
                        mentionType = mentionDialogModes.mentionType,
                        identifier = mentionDialogModes.id
                    )
                }
            }
            else -> null
        }
        msgPart?.let { list.add(it) }
    }

    /**
     * Produces an outer array holding one [identifier, content] array per part, in list order, so
     * an empty list gives "[]".
     */
    fun composeUniversalMessage(partsList: List<UniversalMessagePart>): String =
        JSONArray().apply {
            partsList.forEach { put(it.toTypeAndContent().toJson()) }
        }.toString()

    fun isUniversalMessage(editable: Spannable): Boolean =
        editable.getSpans(0,editable.length, MentionSpan::class.java).isNotEmpty()

    fun composeUniversalMessage(editable: Spannable): String {
        var end = 0
        val spans = editable.getSpans(0,editable.length, MentionSpan::class.java)
        val msgParts = ArrayList<UniversalMessagePart>()
        // With no mention spans, the whole text becomes a single TextPart, even when it is
        // empty.
        if(spans.isEmpty()) msgParts.add(TextPart(
            text = editable.toString()
        ))
        else {
            val spanHolders = spans.map { SpanHolder(it, editable.getSpanStart(it), editable.getSpanEnd(it)) }.toMutableList()
            // The loop below measures each text gap from the previous span's end, so the spans
            // must be visited left to right.
            if(spanHolders.size > 1) spanHolders.sortBy { it.start }

            // For example, "hi @Ann ok" with a span over 3..7 gives TextPart "hi ", then the
            // mention, and then the tail " ok" is handled after the loop. The characters under a
            // span are dropped and replaced by the mention's data.
            spanHolders.forEach { spanHolder ->
                if (end != spanHolder.start) msgParts.add(TextPart(
                    text = editable.subSequence(end, spanHolder.start).toString()
                ))
                addMentionPart(spanHolder.span, msgParts)
                end = spanHolder.end
            }

            // Leading and middle gaps are kept even when they are blank, but a tail is added only
            // if it has non-space content. A tail is kept untrimmed, so " ok" keeps its space.
            if (end < editable.length) {
                val lastPart = editable.subSequence(end, editable.length).toString()
                if(lastPart.isNotBlank()) msgParts.add(
                    TextPart(
                        text = lastPart
                    )
                )
            }
        }

        return composeUniversalMessage(msgParts)
    }
}
