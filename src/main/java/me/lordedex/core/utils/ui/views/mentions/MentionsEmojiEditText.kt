/*
 * Extends an edit text with @-mentions: the text around the cursor is read as a query token, the
 * host is told through MentionCallback, and a chosen Mentionable is written back as "@name " with
 * a colored MentionSpan over the name. While mentions are enabled, selections that cut into a span
 * are widened to cover it, and cut and copy go to the clipboard directly. The companion's
 * extensions open the private query step, tokenizer and inserting flag to code outside the class.
 */
package me.lordedex.core.utils.ui.views.mentions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.zalrebex.lordedex.R
import logging.Logger
import tokens.Tokenizer

class MentionsEmojiEditText(context: Context, attrs: AttributeSet?) :
    AppCompatEditText(context, attrs) {

    /**
     * Also sets the tokenizer's max word count to the most words in any display name: "Ann Lee"
     * and "Bob" give 2, and null or an empty list gives 0.
     */
    var availableSuggestions: List<Mentionable>? = null
        set(value) {
            field = value
            tokenizer.setMaxWordCount(value?.toList()?.map { it.displayName.split(" ").size }
                ?.fold(0, Math::max) ?: 0)
        }
    /**
     * Gates selection widening and the custom cut and copy; query handling and insertMention
     * ignore it.
     */
    private var mentionEnabled = false

    lateinit var mentionColors: ColorStateList
    /**
     * True only while insertMentionInternal replaces text, so listeners fired by that replace can
     * tell it apart from typing through isInserting.
     */
    private var inserting: Boolean = false
    var mentionCallback: MentionCallback? = null
    var onSelectionChangedListener: ((Int, Int) -> Unit)? = null
    private val tokenizer = Tokenizer()
    private val textWatcher: TextWatcher = MentionsTextWatcher(this)

    /**
     * Must stay below the tokenizer and textWatcher declarations, since initializers and init
     * blocks run in order and the watcher is registered here.
     */
    init {
        initFromAttributes(attrs)
    }

    private fun copyText(selectionStart: Int, selectionEnd: Int) {
        val copiedText = text!!.subSequence(selectionStart, selectionEnd)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        val clip = ClipData.newPlainText("Message", copiedText)
        clipboard?.setPrimaryClip(clip)
    }

    private fun getMentionSpan(text: Editable?, i: Int): MentionSpan? {
        val spans = text?.getSpans(i, i, MentionSpan::class.java)

        return spans?.takeIf { it.isNotEmpty() }?.get(0)
    }

    private fun getQueryToken(text: Editable): QueryTokenData? {
        val cursorPos = selectionStart.coerceAtLeast(0)
        val tokenStart = tokenizer.findTokenStart(text, cursorPos)
        val tokenEnd = tokenizer.findTokenEnd(text, cursorPos)

        if (!tokenizer.isValidToken(text, tokenStart, tokenEnd)) {
            Logger.log("getQueryTokenIfValid() not valid mention called with: text = $text")
            return null
        }

        val tokenString = text.subSequence(tokenStart, tokenEnd).toString()
        // A token starting with the mention character has it stripped, so "@jo" gives the query
        // "jo", and an empty result leads to onEmptyQuery.
        val isMention = tokenString[0].let(tokenizer::isMentionChar)

        Logger.log("getQueryTokenIfValid() tokenString = $tokenString, called with: text = $text")

        return QueryTokenData(
            if (isMention) tokenString.substring(
                1,
                tokenString.length
            ) else tokenString, tokenStart, tokenEnd
        )
    }

    /**
     * No valid token dismisses, an empty query reports onEmptyQuery, and anything else becomes a
     * query or an automatic insert.
     */
    private fun handleQuery(text: Editable) {
        getQueryToken(text)?.let { token ->
            token.queryToken.let { s ->
                if (s.isEmpty()) {
                    mentionCallback?.onEmptyQuery()
                } else if (s.length > 1) {
                    // For a query of two or more characters, when exactly one suggestion exists
                    // and its name matches ignoring case, it is inserted without waiting for a
                    // pick; otherwise the host gets onQuery.
                    val firstSuggestion = this.availableSuggestions?.takeIf {
                        it.size == 1
                    }?.get(0)

                    firstSuggestion?.takeIf {
                        it.displayName.equals(s, ignoreCase = true)
                    }?.let {
                        insertMentionInternal(it, this.text!!, token.start, token.end)
                    } ?: mentionCallback?.onQuery(s)
                } else {
                    mentionCallback?.onQuery(s)
                }
            }
        } ?: mentionCallback?.onDismiss()
    }

    private fun insertMentionInternal(
        mentionable: Mentionable,
        text: Editable,
        start: Int,
        end: Int
    ) {
        val mentionSpan = MentionSpan(mentionColors.defaultColor, mentionable)
        val mentionName = "@" + mentionable.displayName
        inserting = true
        // With "hi @jo", range 3..6 and name "John Doe", the text becomes "hi @John Doe ", the
        // span covers 3..12 without the trailing space, and the cursor lands at 13.
        text.replace(start, end, "$mentionName ")
        val endOfMention = start + mentionName.length
        text.setSpan(mentionSpan, start, endOfMention, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        Logger.log("insertMentionInternal() called with: text = $text, start = $start, end = $end, endOfMention = $endOfMention")
        Selection.setSelection(text, endOfMention + 1)
        inserting = false
        mentionCallback?.onDismiss()
    }

    /**
     * Widens a selection whose start or end lies strictly inside a mention span to that span's
     * edges; with a span at 3..12, selecting 5..8 becomes 3..12. The setSelection re-enters
     * onSelectionChanged, but the edges now equal the span bounds, so the strict checks fail and
     * it stops.
     */
    private fun adjustSelection(selStart: Int, selEnd: Int) {
        getText()?.let { text ->
            var adjustFinalSelection = false
            var finalSelectionStart = selStart
            var finalSelectionEnd = selEnd

            val firstWordSpan = getMentionSpan(text, selStart)
            val lastWordSpan = getMentionSpan(text, selEnd)

            if (text.getSpanStart(firstWordSpan) < selStart && selStart < text.getSpanEnd(
                    firstWordSpan
                )
            ) {
                finalSelectionStart = text.getSpanStart(firstWordSpan)
                adjustFinalSelection = true
            }

            if (text.getSpanStart(lastWordSpan) < selEnd && selEnd < text.getSpanEnd(lastWordSpan)) {
                finalSelectionEnd = text.getSpanEnd(lastWordSpan)
                adjustFinalSelection = true
            }

            if (adjustFinalSelection) {
                setSelection(finalSelectionStart, finalSelectionEnd)
            }
        }
    }

    fun initFromAttributes(attrs: AttributeSet?) {
        //get colors from xml
        val a = context.obtainStyledAttributes(attrs, R.styleable.MentionsEmojiEditText,
            R.attr.mentionsEmojiEditTextStyle, R.style.Widget_MentionsEmojiEditText)
        // The color must resolve from XML or the default style, or the !! throws during
        // construction.
        mentionColors = a.getColorStateList(R.styleable.MentionsEmojiEditText_mentionTextColor)!!
        a.recycle()

        addTextChangedListener(textWatcher)
    }

    private data class QueryTokenData(val queryToken: String, val start: Int, val end: Int)

    fun isMentionEnabled(): Boolean {
        return mentionEnabled
    }

    fun setMentionEnabled(enabled: Boolean) {
        mentionEnabled = enabled
    }

    fun insertMention(mention: Mentionable) {
        val text = getText()
        text?.let { text ->
            val currentCursorPointer = this.selectionStart
            val currentTokenStart = tokenizer.findTokenStart(text, currentCursorPointer)
            val currentTokenEnd = tokenizer.findTokenEnd(text, currentCursorPointer)
            if (currentTokenStart >= 0 && currentTokenStart < currentTokenEnd && currentTokenEnd <= getText()!!.length) {
                Logger.log(
                    "insertMention() currentWord: %s, cursor: %s, start: %s, end: %s, ",
                    text.subSequence(currentTokenStart, currentTokenEnd), currentCursorPointer,
                    currentTokenStart, currentTokenEnd
                )
                insertMentionInternal(mention, text, currentTokenStart, currentTokenEnd)
            }
        }
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        if (mentionEnabled && selStart != selEnd) {
            adjustSelection(selStart, selEnd)
        }
        super.onSelectionChanged(selStart, selEnd)
        // The listener receives the original bounds, even if adjustSelection has moved the
        // selection.
        onSelectionChangedListener?.invoke(selStart, selEnd)
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        if (mentionEnabled) {
            // A negative start becomes 0, a negative end becomes the text length, and reversed
            // bounds are swapped, so start 8 and end 3 give 3..8.
            val min = 0.coerceAtLeast(this.selectionStart)
            val max = when {
                this.selectionEnd >= 0 -> this.selectionEnd
                else -> this.text?.let { t -> t.length } ?: 0
            }

            val selMin = Math.min(min, max)
            val selMax = Math.max(min, max)

            when (id) {
                // Cut copies and then deletes the same range; other menu ids fall through to the
                // default handling.
                android.R.id.cut -> {
                    copyText(selMin, selMax)
                    text?.delete(selMin, selMax)
                }
                android.R.id.copy -> {
                    copyText(selMin, selMax)
                }
                else -> return super.onTextContextMenuItem(id)
            }
            return true
        } else {
            return super.onTextContextMenuItem(id)
        }
    }

    companion object {
        /**
         * Extensions declared inside the class can reach its private members, which is how code
         * outside it gets at the flag, tokenizer and query step.
         */
        fun MentionsEmojiEditText.setInserting(inserting: Boolean) {
            this.inserting = inserting
        }

        fun MentionsEmojiEditText.isInserting(): Boolean {
            return this.inserting
        }

        fun MentionsEmojiEditText.getTokenizer() = tokenizer

        fun MentionsEmojiEditText.processText(editable: Editable) {
            handleQuery(editable)
        }
    }


    /**
     * onQuery gets the token without its mention character, onEmptyQuery fires when nothing
     * follows it, and onDismiss fires when no valid token is at the cursor and after each
     * insertion.
     */
    interface MentionCallback {
        fun onQuery(s: String)
        fun onDismiss()
        fun onEmptyQuery()
    }
}
