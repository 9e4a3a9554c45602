/*
 * Draws a row of underline boxes, one per allowed character, and paints each typed character
 * centred above its box. It fires a completion listener once the text fills every box.
 * Construction reads android:maxLength and two stroke colours from XML, scales the spacing values
 * by screen density and sets boxCount from maxLength. onDraw uses these values to lay out the
 * boxes, drawing the box at the cursor position in the active colour. The view also watches its
 * own text and routes clicks through a handler that focuses it and moves the cursor to the end.
 */
package me.lordedex.core.utils.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ActionMode
import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import textinput.TextCompleteListener

import res.Colors
import res.Styleables

/**
 * An [EditText] that draws an underline for each character that can be entered
 */

class LetterSpacingEditText(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatEditText(context, attrs, defStyleAttr), TextWatcher {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    var colorText = ContextCompat.getColor(context, Colors.letterSpacingDefault)
    /**
     * Default box count when there are no XML attributes; readAttributes may replace it from
     * android:maxLength, and init copies it into boxCount.
     */
    private var maxLength = 4
    private var strokeSpacing = 2f
    private var strokeWidth = 1f
    private var letterSpacing = 8f
    private var boxCount = 4f

    /**
     * Last text that fired the completion listener; afterTextChanged uses it to skip one repeat of
     * the same full text.
     */
    private var lastText: String? = null

    private var defStyle = defStyleAttr
    private var activeStrokeColor = 0
    private var inactiveStrokeColor = 0
    private var clickListener: OnClickListener? = null
    /**
     * Copies the view's paint on first use, and updateStrokeColor recolours it before each box is
     * drawn.
     */
    private val strokePaintLazy = lazy {
        Paint(paint).apply {
            color = ContextCompat.getColor(context, Colors.letterSpacingDefault)
            strokeWidth = 1f
            style = Paint.Style.FILL
        }
    }
    private val strokePaint by strokePaintLazy

    /**
     * Builds a fresh Paint from the view's paint on every read, coloured with colorText, so a
     * changed colorText shows on the next draw.
     */
    private val textPaint: Paint
        get() {
            val tp = Paint(paint)
            tp.color = textColor
            return tp
        }

    private val textColor: Int
        get() = colorText

    private var completeListener: TextCompleteListener? = null

    fun setCompleteListener(listener: TextCompleteListener) {
        completeListener = listener
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * Fires only when the length equals boxCount. With 4 boxes, typing 1234 fires with 1234 and
     * stores it. A later change that still reads 1234 does not fire but resets lastText, so the
     * next full 1234 fires again, and a different full text fires at once.
     */
    override fun afterTextChanged(s: Editable) {
        if (s.length.toFloat() == boxCount) {
            val text = s.toString()
            if (text != lastText) {
                lastText = text
                completeListener?.onTextComplete(text)
            } else lastText = null
        }
    }


    /**
     * Every call throws, so no custom selection action mode can be attached to this view.
     */
    override fun setCustomSelectionActionModeCallback(actionModeCallback: ActionMode.Callback?) {
        throw RuntimeException("setCustomSelectionActionModeCallback() not supported.")
    }

    /**
     * Keeps the caller's listener but installs handleClick, so a click first focuses the view and
     * moves the cursor to the end before the caller is notified.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        clickListener = l
        super.setOnClickListener { v -> handleClick(v) }
    }

    /**
     * This block runs after the property initializers above it. So defStyle is already set when
     * readAttributes uses it, and the colours it reads are not reset to 0. Density scaling turns
     * the dp defaults into pixels: letterSpacing 8 becomes 16 at density 2.
     */
    init {
        if (attrs != null) readAttributes(attrs)
        addTextChangedListener(this)
        val multi = context.resources.displayMetrics.density
        strokeWidth *= multi
        strokeSpacing *= multi
        setBackgroundResource(0)
        letterSpacing *= multi
        boxCount = maxLength.toFloat()
        super.setOnClickListener { v -> handleClick(v) }
    }

    private fun handleClick(view: View) {
        requestFocus()
        val text = text
        if (text != null) {
            setSelection(text.length)
            clickListener?.onClick(view)
        }
    }

    /**
     * maxLength comes from the android namespace attribute and falls back to 4; both stroke
     * colours fall back to the same default colour resource.
     */
    private fun readAttributes(attrs: AttributeSet) {
        maxLength = attrs.getAttributeIntValue(
            "http://schemas.android.com/apk/res/android", "maxLength", 4
        )

        val a = context.obtainStyledAttributes(attrs, Styleables.letterSpacingEditText, defStyle, 0)
        activeStrokeColor = a.getColor(
            Styleables.letterSpacingEditTextActiveColor, ContextCompat.getColor(context, Colors.letterSpacingDefault)
        )

        inactiveStrokeColor = a.getColor(
            Styleables.letterSpacingEditTextInactiveColor, ContextCompat.getColor(context, Colors.letterSpacingDefault)
        )

        a.recycle()
    }

    /**
     * Both branches of the first check choose the inactive colour, so only i matters: the box at
     * index text.length is drawn in the active colour and all others in the inactive colour.
     */
    private fun updateStrokeColor(flag: Boolean, i: Boolean) {
        if (flag) strokePaint.color = inactiveStrokeColor
        else strokePaint.color = inactiveStrokeColor

        if (i) strokePaint.color = activeStrokeColor
    }


    /**
     * super.onDraw is not called, so the base class draws neither the text nor the cursor, and
     * every character is drawn here. With width 400, no padding, 4 boxes and letterSpacing 16,
     * charSize is (400 - 16*3) / 4 = 88. The boxes then start at 0, 104, 208 and 312, and the last
     * one ends at 400.
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        val availableWidth = width - paddingRight - paddingLeft
        // A negative spacing makes every gap as wide as a box
        val charSize: Float = if (letterSpacing < 0) {
            availableWidth / (boxCount * 2 - 1)
        } else {
            (availableWidth - letterSpacing * (boxCount - 1)) / boxCount
        }
        // The text baseline sits at 60% of the view height, and each underline bar runs from 95%
        // of endY down to endY.
        val startY = (height * 0.6).toFloat()
        var startX = paddingLeft
        val endY = height - paddingBottom
        val text = text
        if (text != null) {
            val widths = FloatArray(text.length)
            paint.getTextWidths(getText(), 0, text.length, widths)
            // Only boxCount boxes are drawn, so characters past that index are not shown; box i
            // gets character i, centred using its measured width.
            for (i in 0 until boxCount.toInt()) {
                updateStrokeColor(i <= text.length, i == text.length)
                canvas.drawRect(
                    startX.toFloat(),
                    endY * 0.95f,
                    (startX + charSize),
                    endY.toFloat(),
                    strokePaint
                )
                if (text.length > i) {
                    val middle = startX + charSize / 2
                    canvas.drawText(
                        text,
                        i,
                        i + 1,
                        middle - widths[i] / 2,
                        startY.toFloat(),
                        textPaint
                    )
                }
                startX += (if (letterSpacing < 0) {
                    2 * charSize
                } else {
                    charSize + letterSpacing
                }).toInt()
            }
        }
    }
}
