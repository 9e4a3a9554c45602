package tokens

import android.text.Spanned
import me.lordedex.core.utils.ui.views.mentions.MentionSpan

/**
 * Finds the mention being typed at the cursor: an "@" at the start of the text or after a space,
 * followed by up to maxWordCount words (a member's name may hold spaces), not yet made a mention.
 */
class Tokenizer {

    private var maxWordCount = 1

    fun setMaxWordCount(count: Int) {
        maxWordCount = count.coerceAtLeast(1)
    }

    fun isMentionChar(c: Char): Boolean = c == MENTION_CHAR

    /**
     * The "@" that starts the token, looked for within maxWordCount words before the cursor; else
     * the start of the word at the cursor.
     */
    fun findTokenStart(text: CharSequence, cursor: Int): Int {
        val end = cursor.coerceIn(0, text.length)
        var words = 1
        var i = end - 1
        while (i >= 0) {
            val c = text[i]
            if (isMentionChar(c) && (i == 0 || text[i - 1].isWhitespace())) return i
            if (c.isWhitespace() && ++words > maxWordCount) break
            i--
        }
        var start = end
        while (start > 0 && !text[start - 1].isWhitespace()) start--
        return start
    }

    /**
     * The end of the word at the cursor.
     */
    fun findTokenEnd(text: CharSequence, cursor: Int): Int {
        var end = cursor.coerceIn(0, text.length)
        while (end < text.length && !text[end].isWhitespace()) end++
        return end
    }

    fun isValidToken(text: CharSequence, start: Int, end: Int): Boolean {
        if (start < 0 || start >= end || end > text.length || !isMentionChar(text[start])) return false
        return text !is Spanned || text.getSpans(start, end, MentionSpan::class.java).isEmpty()
    }

    private companion object {
        const val MENTION_CHAR = '@'
    }
}
