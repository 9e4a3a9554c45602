/*
 * Text view that, once measured, lays out its full text and, if it takes more than collapsedLines
 * lines, shows it cut to that many lines with a colored ellipsis text appended; tapping toggles
 * between the cut and the full text. setText stores the full text in originalText and clears
 * truncatedText, onMeasure posts updateText, and updateText builds the cut text, shows it and
 * caches it in truncatedText. The state setter swaps between the two cached texts and notifies
 * changeListener. The full text and state are kept in a Bundle across saved instance state.
 */
package me.lordedex.core.utils.ui.custom_views

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.StaticLayout
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.AppCompatTextView
import com.zalrebex.lordedex.R
import extensions.justNotEmpty
import extensions.post
import logging.Logger
import java.util.concurrent.atomic.AtomicBoolean

class ReadMoreTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : 
  AppCompatTextView(context, attrs, defStyleAttr) {

  companion object {}

  enum class State {
    EXPANDED, COLLAPSED
  }

  private var collapsedLines = 2
  /**
   * Starts with a space to separate it from the cut text; readAttributes adds the same space to a
   * custom value.
   */
  private var ellipsisText: String = " " + context.getString(R.string.read_more)
  private var ellipsisColor: Int = ContextCompat.getColor(context, R.color.read_more_color)
  /**
   * Setting it, even to the current value, shows the cached text for that state through
   * super.setText, so originalText is kept, and then calls changeListener.
   */
  var state: State =
    State.COLLAPSED
    set(value) {
      field = value
      val stateText = when (value) {
        State.COLLAPSED -> truncatedText
        State.EXPANDED -> originalText
      }
      super.setText(stateText, bufferType)
      changeListener(value)
    }
  var changeListener: (State) -> Unit =
    {}
  private var bufferType: BufferType? = null
  private var originalText: CharSequence =
    ""
  private var truncatedText: CharSequence = ""
  private val postPending = AtomicBoolean()

  init {
    readAttributes(context, attrs, defStyleAttr)
    originalText = text

    // Clicks on this super listener toggle the state; the override below rejects other listeners,
    // so this one is never replaced.
    super.setOnClickListener { toggle() }
  }

  override fun setOnClickListener(listener: OnClickListener?) {
    throw UnsupportedOperationException("You can not use OnClickListener in ReadMoreTextView")
  }

  override fun setText(text: CharSequence?, type: BufferType?) {
    super.setText(text, type)
    bufferType = type
    // Kept as the full text for later layout passes; truncatedText is cleared so the next pass
    // rebuilds it.
    originalText = text.justNotEmpty() ?: ""
    truncatedText = ""
    requestLayout()
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    Logger.debug("-> width = $measuredWidth, height = $measuredHeight")

    // The cut text is computed after measuring because the content width it depends on is only
    // known here.
    postPending.post { updateText() }
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    Logger.debug("->")
  }

  private fun updateText() {
    Logger.debug("original text = $originalText")

    // Whole gravity values are matched: only exactly RIGHT or CENTER change the alignment, and any
    // other value, including RIGHT combined with a vertical flag, uses ALIGN_NORMAL.
    val alignment = when (gravity) {
      Gravity.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
      Gravity.CENTER -> Layout.Alignment.ALIGN_CENTER
      else -> Layout.Alignment.ALIGN_NORMAL
    }
    // Lays out the full text at the measured content width to count its real lines, whatever is shown now.
    val realTextLayout = StaticLayout
      .Builder
      .obtain(
        originalText,
        0,
        originalText.length,
        paint,
        (measuredWidth - compoundPaddingLeft - compoundPaddingRight).coerceAtLeast(0)
      )
      .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
      .setAlignment(alignment)
      .setIncludePad(true)
      .build()

    Logger.debug("original text line count = ${realTextLayout.lineCount}")

    val modifiedText = buildTruncatedText(realTextLayout)
    Logger.debug("modified text = $modifiedText")

    super.setText(modifiedText, bufferType)
  }

  // Number of trailing characters of the last collapsed line to drop so that the ellipsis text fits
  private fun computeTrimLength(realTextLayout: Layout, collapsedLines: Int, ellipsisText: String): Int {
    val lastLineStartIndex = realTextLayout.getLineEnd(collapsedLines - 2) + 1
    val lastLineEndIndex = realTextLayout.getLineEnd(collapsedLines - 1)
    val lastLineText = originalText.subSequence(lastLineStartIndex, lastLineEndIndex).toString()
    Logger.debug("lastLineStartIndex = $lastLineStartIndex, lastLineEndIndex = $lastLineEndIndex, lastLineText = $lastLineText")
    if (lastLineText.isEmpty()) return 0
    val realWidth = realTextLayout.width
    val bounds = Rect()
    paint.getTextBounds(lastLineText, 0, lastLineText.length, bounds)
    var index = -1
    // Drops one more trailing character each pass, starting with none, until the line plus the
    // ellipsis is no wider than the layout; if it fits after removing 4 characters, 4 is returned.
    do {
      index++
      var realTextWithEllicpses = lastLineText.substring(0, lastLineText.length - index)
      realTextWithEllicpses += ellipsisText
      paint.getTextBounds(realTextWithEllicpses, 0, realTextWithEllicpses.length, bounds)
    } while (bounds.width() > realWidth)
    return index
  }

  private fun shouldSkipTruncation(linesCount: Int) =
    visibility == View.INVISIBLE || linesCount <= collapsedLines || isExpanded() || originalText.isBlank() || originalText == truncatedText

  private fun readAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
    val attributes = context.obtainStyledAttributes(attrs, R.styleable.ReadMoreTextView, defStyleAttr, 0)
    collapsedLines = attributes.getInt(R.styleable.ReadMoreTextView_collapsedLines, collapsedLines)

    ellipsisText = attributes.getString(R.styleable.ReadMoreTextView_ellipsisText)?.let { " $it" } ?: ellipsisText
    ellipsisColor = attributes.getColor(R.styleable.ReadMoreTextView_ellipsisColor, ellipsisColor)
    attributes.recycle()
  }

  private fun buildTruncatedText(realTextLayout: Layout): CharSequence {

    if (shouldSkipTruncation(realTextLayout.lineCount)) {
      return originalText
    }

    // getLineVisibleEnd excludes trailing whitespace of the last collapsed line; the cut ends one
    // character before it minus the trim, so visible end 80 and trim 6 keep characters 0 to 72.
    val lastCharIndex = realTextLayout.getLineVisibleEnd(collapsedLines - 1)
    val skipCharsCount = computeTrimLength(realTextLayout, collapsedLines, ellipsisText)

    val truncatedTextWithEllipsis =
      originalText.subSequence(0, lastCharIndex - 1 - skipCharsCount).toString()


    val modifiedText = SpannableStringBuilder()
    modifiedText.append(truncatedTextWithEllipsis)

    val ellipsisSpan = ForegroundColorSpan(ellipsisColor)
    val ellipsisStart = modifiedText.length

    modifiedText.append(ellipsisText)

    val ellipsisEnd = modifiedText.length
    modifiedText.setSpan(ellipsisSpan, ellipsisStart, ellipsisEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    // Stored as an immutable copy that the state setter shows on collapse.
    truncatedText = SpannedString(modifiedText)
    return truncatedText
  }

  override fun onSaveInstanceState(): Parcelable? {
    val bundle = Bundle()
    bundle.putParcelable("KEY_SUPER_STATE", super.onSaveInstanceState())
    bundle.putCharSequence("KEY_ORIGINAL_TEXT", originalText)
    bundle.putSerializable("KEY_COLLAPSE_STATE", state)

    return bundle
  }

  override fun onRestoreInstanceState(state: Parcelable?) {
    if (state !is Bundle) return
    super.onRestoreInstanceState(state.getParcelable("KEY_SUPER_STATE"))
    originalText = state.getCharSequence("KEY_ORIGINAL_TEXT", originalText)
    // Assigning through the setter shows the text for the restored state and calls changeListener.
    this.state = state.getSerializable("KEY_COLLAPSE_STATE") as State
  }

  fun toggle() {
    when (state) {
      State.EXPANDED -> collapse()
      State.COLLAPSED -> expand()
    }
  }

  fun expand() {
    if (!isExpanded() && originalText.isNotEmpty()) {
      state = State.EXPANDED
    }
  }

  fun collapse() {
    // Only possible after updateText produced a cut text, so text that fits in collapsedLines is
    // never collapsed.
    if (!isCollapsed() && truncatedText.isNotEmpty()) {
      state = State.COLLAPSED
    }
  }

  fun isExpanded(): Boolean {
    return state == State.EXPANDED
  }

  fun isCollapsed(): Boolean {
    return state == State.COLLAPSED
  }
}
