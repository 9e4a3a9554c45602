/*
 * An emoji-capable edit text that finds a mention query at the cursor and turns a chosen Mention
 * into a colored MentionSpan. initAttributes runs during construction and registers a TextWatcher.
 * On each change, while mentionsEnabled is true and no insertion is running, the watcher calls
 * handleQuery. handleQuery gets the token around the cursor from getQueryToken and then tells the
 * Listener to dismiss, to show the empty state or to run a query, or it inserts a single matching
 * candidate itself. setMentions supplies the candidates and sets the tokenizer's word limit.
 * Selected ranges are widened to whole mention spans, and cut and copy are intercepted to put the
 * selection on the clipboard.
 */
package me.lordedex.core_utils.ui.views.mentions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.Selection
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.emoji.widget.EmojiEditText
import core.ui.kit.R
import me.lordedex.core_utils.ui.views.mentions.model.Mention
import me.lordedex.core_utils.ui.views.mentions.span.MentionSpan
import timber.log.Timber
import kotlin.math.max

class MentionsEmojiEditText(
        context: Context,
        attrs: AttributeSet?
) : EmojiEditText(context, attrs) {

    /**
     * Read by initAttributes from the mentionColor attribute, and the !! there throws if the style
     * gives none. Its default color tints every inserted MentionSpan.
     */
    lateinit var mentionColors: ColorStateList
    /**
     * Candidates from setMentions. handleQuery inserts a mention automatically only when this list
     * holds exactly one entry.
     */
    private var mentions: List<Mention>? = null
    /**
     * True while insertMentionInternal edits the text, so the watcher skips handleQuery for the
     * change that the insertion itself causes.
     */
    private var inserting = false
    private val tokenizer = MentionTokenizer()
    var mentionsEnabled: Boolean = false
    var listener: Listener? = null

    interface Listener {
        fun onQuery(query: String)
        fun onQueryEmpty()
        fun onDismiss()
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (mentionsEnabled && !inserting) handleQuery(text!!)
        }
    }

    init {
        initAttributes(attrs)
    }

    private fun getQueryToken(text: Editable): QueryTokenData? {
        // selectionStart is -1 when there is no selection, and clamping to 0 keeps a negative
        // position away from the tokenizer.
        val cursorPosition = max(selectionStart, 0)

        val start = tokenizer.findTokenStart(text, cursorPosition)
        val end = tokenizer.findTokenEnd(text, cursorPosition)
        val isValidToken = tokenizer.isValidToken(text, start, end)

        if (!isValidToken) {
            Timber.d("getQueryTokenIfValid() not valid mention called with: text = $text")
            return null
        }


        var tokenString = text.subSequence(start, end).toString()
        // Only a leading mention character is stripped from the query. Other tokens pass through
        // whole, and start and end still span the full token either way.
        val isMention = tokenizer.isMentionChar(tokenString[0])
        Timber.d("getQueryTokenIfValid() tokenString = $tokenString, called with: text = $text")

        if (isMention) {
            tokenString = tokenString.substring(1)
        }

        return QueryTokenData(tokenString, start, end)
    }

    private fun getMentionSpan(text: Editable?, position: Int): MentionSpan? {
        // Takes the first MentionSpan that touches position, or null when there is none or the
        // text is null.
        return text?.getSpans(position, position, MentionSpan::class.java)?.firstOrNull()
    }

    private fun handleQuery(text: Editable) {
        val queryTokenData = getQueryToken(text)
        if (queryTokenData == null) {
            // the QueryToken is invalid so we dismiss
            listener?.onDismiss()
            return
        } else {
            val query = queryTokenData.query
            if (query.isEmpty()) {
                // we show the empty screen
                listener?.onQueryEmpty()
                return
            }
            // A query such as "ann", with "Ann" as the sole candidate, matches when case is
            // ignored and is inserted at once. singleOrNull yields null for zero or for several
            // candidates.
            if (query.length > 1) {
                val firstMention = mentions?.singleOrNull()
                if (firstMention?.displayName?.equals(query, ignoreCase = true) == true) {
                    insertMentionInternal(firstMention, this.text!!, queryTokenData.start, queryTokenData.end)
                    return
                }
            }

            listener?.onQuery(query)
        }
    }

    private fun insertMentionInternal(mention: Mention, text: Editable, start: Int, end: Int) {
        val color = mentionColors.defaultColor
        val span = MentionSpan(color, mention)
        val displayString = "@" + mention.displayName
        // Set before replace so that the TextWatcher triggered by the edit does not re-run
        // handleQuery.
        this.inserting = true
        text.replace(start, end, "$displayString ")
        val endOfMention = start + displayString.length
        text.setSpan(span, start, endOfMention, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        Timber.d("insertMentionInternal() called with: text = $text, start = $start, end = $end, endOfMention = $endOfMention")
        Selection.setSelection(text, endOfMention + 1)

        inserting = false
        listener?.onDismiss()
    }

    private fun adjustSelection(selStart: Int, selEnd: Int) {
        val text = text ?: return
        var selStart = selStart
        var selEnd = selEnd
        // Make any selection contiguous with any mention span.
        val spanStart = getMentionSpan(text, selStart)
        val spanEnd = getMentionSpan(text, selEnd)
        var adjusted = false
        // Only a boundary that lies strictly inside a span moves. selStart snaps back to the span
        // start and selEnd moves forward to the span end, so a span 4..8 and a selection 6..10
        // become 4..10.
        if (text.getSpanStart(spanStart) < selStart && selStart < text.getSpanEnd(spanStart)) {
            // selStart is in the middle of a mention span
            selStart = text.getSpanStart(spanStart)
            adjusted = true
        }
        if (text.getSpanStart(spanEnd) < selEnd && selEnd < text.getSpanEnd(spanEnd)) {
            selEnd = text.getSpanEnd(spanEnd)
            adjusted = true
        }
        // setSelection re-enters onSelectionChanged, but the new bounds lie on span edges, where
        // the strict comparisons fail, so no further adjustment follows.
        if (adjusted) setSelection(selStart, selEnd)
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        // A collapsed cursor is left alone, and only real ranges are adjusted.
        if (mentionsEnabled && selStart != selEnd)
            adjustSelection(selStart, selEnd)

        super.onSelectionChanged(selStart, selEnd)
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        if (!mentionsEnabled) return super.onTextContextMenuItem(id)

        // Intercept cut & copy for special processing
        val min = Math.max(0, selectionStart)
        // A negative selectionEnd falls back to the text length. min and max then order the
        // bounds, so a backward selection still gives realStart <= realEnd.
        val max = if (selectionEnd >= 0) selectionEnd else text?.length ?: 0
        val realStart = Math.min(min, max)
        val realEnd = kotlin.math.max(min, max)

        return when (id) {
            android.R.id.cut -> {
                copyToClipboard(realStart, realEnd)
                // Cut copies the text before deleting it and returns true, so the default handler
                // does not also act.
                text?.delete(realStart, realEnd)
                true
            }
            android.R.id.copy -> {
                copyToClipboard(realStart, realEnd)
                true
            }
            else -> super.onTextContextMenuItem(id)
        }
    }

    private fun copyToClipboard(realStart: Int, realEnd: Int) {
        val selectedText = text!!.subSequence(realStart, realEnd)
        // If the clipboard service is not a ClipboardManager, the cast yields null and nothing is
        // copied.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        val clip = ClipData.newPlainText("Message", selectedText)
        clipboard?.setPrimaryClip(clip)
    }

    /**
     * Called from init. It resolves attributes through the mentionsEmojiEditTextStyle theme
     * attribute, falling back to MentionsEmojiEditTextStyle, and then registers the watcher.
     */
    fun initAttributes(attrs: AttributeSet?) {

        val array = context.obtainStyledAttributes(
                attrs,
                R.styleable.MentionsEmojiEditText,
                R.attr.mentionsEmojiEditTextStyle,
                R.style.MentionsEmojiEditTextStyle
        )
        mentionColors = array.getColorStateList(R.styleable.MentionsEmojiEditText_mentionColor)!!
        array.recycle()

        addTextChangedListener(textWatcher)
    }

    fun insertMention(mention: Mention) {
        val editable = text ?: return
        val cursor = selectionStart
        val start = tokenizer.findTokenStart(editable, cursor)
        val end = tokenizer.findTokenEnd(editable, cursor)

        // This path skips getQueryToken's validity check, so it returns without changes when the
        // tokenizer range is negative or empty or runs past the text.
        if (start < 0 || start >= end || end > text!!.length) {
            return
        }

        Timber.d(
                "insertMention() " +
                        "currentWord: %s, " +
                        "cursor: %s, " +
                        "start: %s, " +
                        "end: %s, ",
                editable.subSequence(start, end),
                cursor,
                start,
                end
        )

        insertMentionInternal(mention, editable, start, end)
    }

    fun setMentions(mentions: List<Mention>?) {
        this.mentions = mentions

        // largest number of space-separated words in a display name
        var maxSpaces = 0
        if (mentions != null) {
            for (mention in mentions) {
                // The word count is the number of pieces from splitting on single spaces, so "Ann
                // Marie Lee" gives 3. A null or empty list leaves maxWordCount at 0.
                maxSpaces = max(maxSpaces, mention.displayName.split(" ").size)
            }
        }
        tokenizer.maxWordCount = maxSpaces
    }

    /**
     * Holds a query and its token range. equals and hashCode compare all three fields, and
     * toString labels the query as queryToken.
     */
    private class QueryTokenData(val query: String, val start: Int, val end: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as QueryTokenData

            if (query != other.query) return false
            if (start != other.start) return false
            if (end != other.end) return false

            return true
        }

        override fun hashCode(): Int {
            var result = query.hashCode()
            result = 31 * result + start
            result = 31 * result + end
            return result
        }

        override fun toString(): String {
            return "QueryTokenData(queryToken=$query, start=$start, end=$end)"
        }
    }
}
