/*
 * Reads universal message JSON, an outer array of [typeIdentifier, contentArray] pairs, into
 * TextPart and MentionPart objects. It also turns those parts, or loose strings, into display
 * text. parseUniversalMessage is the main entry: it maps each pair through parseTypeAndContent and
 * parsePart, and turns any exception into a null result. isSupportThatMessage checks that every
 * pair is text or mention, and toPlainString runs that check before parsing.
 * parseStringForPossibleMentions works on plain space-separated text instead, swapping words that
 * contain '@' for names from a map.
 */
package me.lordedex.core_utils.data.models.ui.universal_messages

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan
import lib.json.utils.toJsonArrayOrNull
import me.lordedex.core_utils.data.models.ui.universal_messages.exceptions.UnsupportedMessagePartException
import me.lordedex.core_utils.data.models.ui.universal_messages.parts.MentionPart
import me.lordedex.core_utils.data.models.ui.universal_messages.parts.TextPart
import org.json.JSONArray
import logging.Logger

object UniversalMessageParser {

    /**
     * Only these two types pass isSupported; parsePart likewise builds only these and throws for
     * the rest.
     */
    private val textAndMentionTypes = listOf(UniversalTypeIdentifier.Text, UniversalTypeIdentifier.Mention)

    /**
     * Throws if element 0 is missing or not a string, or if fromString finds no matching
     * identifier.
     */
    private fun typeOf(jsonArray: JSONArray): UniversalTypeIdentifier = UniversalTypeIdentifier.fromString(jsonArray.getString(0))

    private fun parseTypeAndContent(json: JSONArray): TypeAndContent = TypeAndContent(
        type = typeOf(json),
        content = json.getJSONArray(1)
    )

    /**
     * Returns false at the first unsupported part, while a malformed part throws instead and
     * callers must catch it. An empty array counts as supported.
     */
    private fun isSupported(source: JSONArray): Boolean {
        repeat(source.length()) {
            val part = source.getJSONArray(it)

            if (!textAndMentionTypes.contains(typeOf(part))) return false
        }

        return true
    }

    fun parseUniversalMessage(message: String?): List<UniversalMessagePart>? {
        Logger.info("-> args: msg: $message")

        // Null input, a string that is not a JSON array, or any exception inside parseParts all
        // yield null, never a partial list.
        val result = message?.let {
            it.toJsonArrayOrNull()?.let { json ->
                try {
                    parseParts(json)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    Logger.error(exception)
                    null
                }
            }
        }

        if (result === null) Logger.warn("Can't parse universal message: $message")

        Logger.info("-> from: $message to size/content: ${result?.size}/$result")

        return result
    }

    /**
     * Parts keep the array's order, and a single bad part aborts the whole list by throwing.
     */
    private fun parseParts(source: JSONArray): List<UniversalMessagePart> {
        val destination = mutableListOf<UniversalMessagePart>()

        repeat(source.length()) {
            val part = source.getJSONArray(it).let { part ->
                parseTypeAndContent(part)
            }

            destination.add(parsePart(part))
        }

        return destination
    }

    /**
     * Missing, blank or whitespace-only names count as unresolved, so the caller keeps the
     * original word.
     */
    private fun resolveName(
        identifier: String,
        nameMap: Map<String, String?>?
    ): String?  {
        if (nameMap === null) return null

        return (nameMap[identifier]?.trim())?.let {
            if (it.isEmpty()) null else it
        }
    }

    private fun cleanMention(mention: String): String = mention
        .replace("@", "")
        .filter { it.isLetterOrDigit() }

    fun parseStringForPossibleMentions(
        string: String?,
        nameMap: Map<String, String?>?
    ): String? {
        // Null or empty input yields null rather than an empty string.
        if (string.isNullOrEmpty()) return null

        var result = ""

        // Splitting on single spaces and re-adding one after each word keeps inner runs of spaces,
        // while the final trim drops leading and trailing ones.
        string.split(" ").forEach { part ->
            var processedPart = part

            if (part.contains("@")) {
                val cleared = cleanMention(processedPart)
                val resolvedName = resolveName(cleared, nameMap)

                // A resolved name replaces the whole word, punctuation included, so '@bob,' with
                // bob mapped to Bob becomes '@Bob'.
                processedPart = if (resolvedName === null)
                    processedPart
                else "@$resolvedName"
            }

            Logger.info(
                "-> working with part: $part result: $processedPart\n" +
                            "source string: $string map: $nameMap"

            )

            result += "$processedPart "
        }

        return result.trim()
    }

    /**
     * Text and Mention build their parts; any other type throws, which parseUniversalMessage turns
     * into a null result.
     */
    @Throws(UnsupportedMessagePartException::class)
    private fun parsePart(
        typeAndContent: TypeAndContent,
    ): UniversalMessagePart = when (typeAndContent.type) {
        UniversalTypeIdentifier.Text -> parseText(
            content = typeAndContent.content
        )

        UniversalTypeIdentifier.Mention -> parseMention(
            content = typeAndContent.content
        )

        else -> throw UnsupportedMessagePartException(type = typeAndContent.type)
    }

    /**
     * Content must be [typeSymbol, id]; a missing element makes getString throw.
     */
    private fun parseMention(
        content: JSONArray
    ): MentionPart = MentionPart(
        mentionType = MentionPart.Type.fromString(
            symbol = content.getString(0)
        ),
        id = content.getString(1)
    )

    /**
     * Content is [text] or [text, [styleString]]. Each flag is set when that one style string
     * contains the matching constant's identifier, ignoring case.
     */
    private fun parseText(
        content: JSONArray
    ): TextPart = TextPart(
        text = content.getString(0),
        style = if (content.length() > 1) content.getJSONArray(1).getString(0).let {
            TextPart.Style(
                italic = it.contains(TextPart.StyleConstants.ITALIC.identifier, ignoreCase = true),
                bold = it.contains(TextPart.StyleConstants.BOLD.identifier, ignoreCase = true),
                underline = it.contains(TextPart.StyleConstants.UNDERLINE.identifier, ignoreCase = true)
            )
        } else null
    )

    /**
     * Applies one StyleSpan over the whole text, plus an UnderlineSpan when flagged. A part
     * without style comes back as plain text.
     */
    fun getSpannableTextPart(part: TextPart): CharSequence {
        val ss = SpannableString(part.text)

        part.style?.let {
            // Bold and italic together map to BOLD_ITALIC; a style with neither still gets a
            // NORMAL StyleSpan.
            val style = when {
                it.italic && it.bold -> android.text.style.StyleSpan(android.graphics.Typeface.BOLD_ITALIC)
                it.bold -> android.text.style.StyleSpan(android.graphics.Typeface.BOLD)
                it.italic -> android.text.style.StyleSpan(android.graphics.Typeface.ITALIC)
                else -> android.text.style.StyleSpan(android.graphics.Typeface.NORMAL)
            }

            ss.setSpan(
                style,
                0,
                ss.length,
                android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            if (it.underline) {
                ss.setSpan(
                    UnderlineSpan(),
                    0,
                    ss.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        return ss
    }


    /**
     * Only USER mentions render, as '@' plus clearedIdentifier; other types return null and
     * toPlainString leaves them out.
     */
    private fun mentionToText(message: MentionPart): CharSequence? {
        val builder = SpannableStringBuilder("@")

        when (message.mentionType) {
            MentionPart.Type.USER -> {
                builder.append(message.clearedIdentifier)
            }

            else -> return null
        }

        return builder
    }

    /**
     * False when msg is not a JSON array, when any part is unsupported, or when checking throws;
     * each failure is logged.
     */
    fun isSupportThatMessage(msg: String): Boolean {
        var result = false

        msg.toJsonArrayOrNull()?.let {
            try {
                result = isSupported(it)
            } catch (exception: Exception) {
                exception.printStackTrace()
                Logger.error(exception)
            }
        } ?: run {
            Logger.warn("Can't parse universal message: $msg")
        }

        return result
    }

    fun toPlainString(msg: String?): String? {
        var result: String? = null

        if (msg != null && isSupportThatMessage(msg)) {
            parseUniversalMessage(msg)?.let {
                val ssb = SpannableStringBuilder()

                it.forEach { universalMessagePart ->
                    Logger.info("-> args: universalMessagePart: $universalMessagePart")

                    when (universalMessagePart) {
                        is TextPart -> {
                            ssb.append(getSpannableTextPart(universalMessagePart))
                        }

                        is MentionPart -> {
                            mentionToText(universalMessagePart)?.let { mentionText ->
                                ssb.append(mentionText)
                            }
                        }
                    }
                }

                result = ssb.toString()

                Logger.info("-> args: msg: $msg\nresult: $result")
            }
        }

        return result
    }


}
