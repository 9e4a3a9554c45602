/*
 * Reads the universal message JSON, an array of [typeIdentifier, content] arrays, back into
 * TextPart and MentionPart objects. It can then render those parts as styled or plain text. Only
 * text and mention types can be built. isSupportThatMessage checks the identifiers up front, while
 * parseUniversalMessage catches any parse error and returns an empty list. It also rewrites
 * free-text "@key" tokens into names using a member map.
 */
package me.lordedex.core.utils.data.models.ui.universal_messages

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import utils.parseJsonArray
import logging.Logger
import me.lordedex.core.utils.data.models.ui.universal_messages.exceptions.UnsupportedMessagePartException
import me.lordedex.core.utils.data.models.ui.universal_messages.parts.MentionPart
import me.lordedex.core.utils.data.models.ui.universal_messages.parts.TextPart
import org.json.JSONArray

object UniversalMessageParser {

    /**
     * The identifiers that toMessagePart can build; allPartsSupported checks each element against
     * this list.
     */
    private val supportedTypes = listOf(
        UniversalTypeIdentifier.Text,
        UniversalTypeIdentifier.Mention,
    )

    /**
     * Splits on single spaces, so runs of spaces give empty tokens and survive the rebuild. The
     * final trim removes the last appended space. A null or empty message returns null. Tokens
     * without "@", or whose key is unknown or maps to a blank name, are kept unchanged.
     */
    fun parseStringForPossibleMentions(
        msg: String?,
        membersMap: Map<String,String>?
    ): String? {
        if(msg.isNullOrEmpty()) return null
        val splitMsg = msg.split(" ")

        return buildString {
            splitMsg.forEach {
                val msgPart = it
                val result =
                    if(it.startsWith("@")) {
                        lookupMemberName(
                            identifier = extractMentionKey(it),
                            map = membersMap
                        )?.let {
                            "@$it" + msgPart.takeLastWhile { c -> !c.isLetterOrDigit() }
                        } ?: it
                    } else it
                append(result)

                Logger.debug("-> working with part: $msgPart result: $result\nsource string: $msg map: $membersMap")

                append(" ")
            }
        }.trim()
    }

    private fun extractMentionKey(token: String): String =
        token
            .replace("@", "")
            .filter { it.isLetterOrDigit() }

    /**
     * A name that is blank after trimming counts as missing, so the caller keeps the original
     * token.
     */
    private fun lookupMemberName(
        identifier: String,
        map: Map<String, String>?
    ): String? = map
        ?.get(identifier)
        ?.trim()
        ?.takeIf { it.isNotEmpty() }


    /**
     * Applies one StyleSpan over the whole text, combining bold and italic into BOLD_ITALIC, and
     * adds underline as a separate span. A part without a style stays plain.
     */
    fun getSpannableTextPart(part: TextPart): CharSequence {
        val spannableText = SpannableString(part.text)
        part.style?.let { style ->
            spannableText.setSpan(
                when {
                    style.bold && style.italic -> StyleSpan(Typeface.BOLD_ITALIC)
                    style.bold -> StyleSpan(Typeface.BOLD)
                    style.italic -> StyleSpan(Typeface.ITALIC)
                    else -> StyleSpan(Typeface.NORMAL)
                },
                0,
                spannableText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            if (style.underline)
                spannableText.setSpan(
                    UnderlineSpan(),
                    0,
                    spannableText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
        }
        return spannableText
    }

    private fun parseTypeIdentifier(typeAndContentJson: JSONArray): UniversalTypeIdentifier {
        // Element 0 must be a known identifier. getString throws on a missing element, and
        // fromString throws on an unlisted letter.
        val identifier = typeAndContentJson.getString(0)
        return UniversalTypeIdentifier.fromString(identifier)
    }

    private fun parseTypeAndContent(typeAndContentJson: JSONArray): TypeAndContent {
        return TypeAndContent(
            type = parseTypeIdentifier(typeAndContentJson),
            content = typeAndContentJson.getJSONArray(1)
        )
    }

    private fun parseMentionPart(content: JSONArray): MentionPart {
        val typeIdentifier = content.getString(0)
        val identifier = content.getString(1)

        return MentionPart(
            mentionType = MentionPart.Type.fromString(typeIdentifier),
            identifier = identifier
        )
    }

    /**
     * The content is either [text] or [text, [code, ...]]. Only the first style code is read and
     * matched case-insensitively, so at most one of the three flags is true.
     */
    private fun parseTextPart(content: JSONArray): TextPart {
        val text = content.getString(0)
        val style = if (content.length() > 1) {
            val styleCodes = content.getJSONArray(1)
            val styleCode = styleCodes.getString(0)
            val isItalic =
                styleCode.equals(TextPart.StyleConstants.ITALIC.identifier, ignoreCase = true)
            val isBold =
                styleCode.equals(TextPart.StyleConstants.BOLD.identifier, ignoreCase = true)
            val isUnderline =
                styleCode.equals(TextPart.StyleConstants.UNDERLINE.identifier, ignoreCase = true)

            TextPart.Style(
                italic = isItalic,
                bold = isBold,
                underline = isUnderline
            )
        } else null

        return TextPart(
            text = text,
            style = style
        )
    }

    private fun toMessagePart(typeAndContent: TypeAndContent): UniversalMessagePart {

        // Known identifiers other than text and mention, such as Image, reach the else branch and
        // throw.
        return when (typeAndContent.type) {
            UniversalTypeIdentifier.Text -> parseTextPart(typeAndContent.content)
            UniversalTypeIdentifier.Mention -> parseMentionPart(typeAndContent.content)
            else -> throw UnsupportedMessagePartException(typeAndContent.type)
        }
    }

    /**
     * One malformed element throws and aborts the whole loop, so no partial list is returned; the
     * public caller catches the exception.
     */
    private fun parseMessageParts(json: JSONArray): List<UniversalMessagePart> {
        val result = mutableListOf<UniversalMessagePart>()

        val size = json.length()
        if (size > 0) {
            for (i in 0 until size) {
                val typeAndContentJson = json.getJSONArray(i)

                result.add(
                    toMessagePart(
                        parseTypeAndContent(typeAndContentJson)
                    )
                )
            }
        }

        return result
    }

    /**
     * An unknown identifier throws from fromString rather than returning false here;
     * isSupportThatMessage turns that exception into false.
     */
    private fun allPartsSupported(json: JSONArray): Boolean {
        val size = json.length()

        if (size > 0) {
            for (i in 0 until size) {
                val typeAndContentJson = json.getJSONArray(i)

                if (!supportedTypes.contains(parseTypeIdentifier(typeAndContentJson))) return false
            }
        }

        return true
    }

    /**
     * When parseJsonArray gives null, the input is logged as unparseable and the result is false.
     */
    fun isSupportThatMessage(msg: String): Boolean =
        msg.parseJsonArray()?.let {
            try {
                allPartsSupported(it)
            } catch (exception: Exception) {
                exception.printStackTrace()
                Logger.exception(exception)
                false
            }
        }.also {
            if(it == null) Logger.warning("Can't parse universal message: $msg")
        } ?: false

    /**
     * A null message, input that does not parse as a JSON array, or any exception while building
     * parts all end in the warning branch and an empty list.
     */
    fun parseUniversalMessage(msg: String?): List<UniversalMessagePart> {
        Logger.debug("-> args: msg: $msg")
        return (msg?.let { content ->
            content.parseJsonArray()?.let {
                try {
                    parseMessageParts(it)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    Logger.exception(exception)
                    null
                }
            }
        } ?: run {
            Logger.warning("Can't parse universal message: $msg")
            emptyList()
        })
            .apply { Logger.debug("-> from: $msg to size/content: $size/$this") }
    }

    /**
     * Only USER mentions render, as "@" followed by the cleared identifier. Other types return
     * null, and toPlainString then skips them.
     */
    private fun mentionPartToText(part: MentionPart): CharSequence? {
        val spannableText = SpannableStringBuilder("@")

        val resolvedId = when (part.mentionType) {
            MentionPart.Type.USER -> part.clearedIdentifier
            else -> {
                // unsupported
                null
            }
        }
        if (resolvedId != null) spannableText.append(resolvedId)
        else return null

        return spannableText
    }

    /**
     * Returns null for a null or unsupported message. Styles are built as spans, but toString
     * discards them. Parts are joined with no separator, so text [["t",["a "]],["m",["u","x"]]]
     * would give "a @" plus x's cleared identifier.
     */
    fun toPlainString(msg: String?): String? {
        if (msg == null || !isSupportThatMessage(msg)) return null

        return parseUniversalMessage(msg)
            .let { parts ->
                parts.forEach {
                    Logger.debug("-> args: universalMessagePart: $it")
                }

                val formattedMessage = SpannableStringBuilder()
                parts.forEach {
                    when (it) {
                        is TextPart -> formattedMessage.append(getSpannableTextPart(it))
                        is MentionPart -> mentionPartToText(it)?.let { text ->
                            formattedMessage.append(text)
                        }
                    }
                }
                formattedMessage.toString()
            }
            .also {
                Logger.debug("-> args: msg: $msg\nresult: $it")
            }
    }
}
