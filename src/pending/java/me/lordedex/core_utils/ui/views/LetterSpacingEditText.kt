/*
 * An EditText for short fixed-length codes that draws one underline bar per allowed character and
 * centres each typed character above its bar. super.onDraw is never called, so only these bars and
 * glyphs appear. Slot count comes from android:maxLength, and spacing is given in dp and scaled to
 * pixels at construction. Once the text reaches that length, the change listener fires unless the
 * text repeats the last one reported. Taps focus the field, move the caret to the end and then
 * reach the caller's click listener.
 */
package me.lordedex.core_utils.ui.views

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
import lib.core.utils.Colors
import lib.core.utils.Styleables

class LetterSpacingEditText @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : AppCompatEditText(context, attrs, defStyle), TextWatcher {

    /**
     * A copy of the view's paint, so colour changes made per slot in updateLinePaint do not affect
     * text drawing.
     */
    private val linePaint by lazy {
        Paint(paint).apply {
            color = ContextCompat.getColor(context, Colors.defaultColor)
            strokeWidth = 1f
            style = Paint.Style.FILL
        }
    }
    private var maxLength: Int = 0
    private var textColor: Int = 0
    private var lineWidth: Float = 0f
    private var underlineWidth: Float = 0f
    private var letterSpacing: Float = 0f
    private var charCount: Float = 0f
    private var textChangeListener: TextChangeListener? = null
    /**
     * The last full-length text that was reported, used to suppress an immediate repeat.
     */
    private var lastText: String? = null

    private var defStyleAttr: Int = defStyle
    private var emptyColor: Int = 0
    private var filledColor: Int = 0
    private var clickListener: OnClickListener? = null

    /**
     * Order matters: defaults are set, attributes may replace maxLength, and only then are values
     * scaled and charCount taken from maxLength.
     */
    init {
        // set defaults
        this.textColor = ContextCompat.getColor(context, Colors.defaultColor)
        this.maxLength = 4
        this.lineWidth = 2f
        this.underlineWidth = 1f
        this.letterSpacing = 8f
        this.charCount = 4.toFloat()

        attrs?.apply {
            readAttributes(this)
        }

        addTextChangedListener(this)

        val dm = context.resources.displayMetrics
        val scale = dm.density
        underlineWidth *= scale
        lineWidth *= scale
        setBackgroundResource(0)
        // For example, density 2 turns the default 8 into 16 px between slots.
        this.letterSpacing *= scale
        this.charCount = maxLength.toFloat()
        // super is used because this class's own setOnClickListener only stores the listener.
        super.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                requestFocus()
                // If the text is null, the tap only requests focus and the caller's listener is
                // not called.
                text?.let { txt ->
                    setSelection(txt.length)
                    clickListener?.onClick(v)
                }
            }
        })
    }

    private fun readAttributes(attrs: AttributeSet) {
        // Read as a plain int from the android namespace, defaulting to 4 slots when absent.
        maxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4)
        context.obtainStyledAttributes(attrs, Styleables.LetterSpacingEditText, defStyleAttr, 0).apply {
            filledColor = getColor(Styleables.LetterSpacingEditText_filledColor, ContextCompat.getColor(context, Colors.defaultColor))
            emptyColor = getColor(Styleables.LetterSpacingEditText_emptyColor, ContextCompat.getColor(context, Colors.defaultColor))

            recycle()
        }
    }

    private fun getTextColor(): Int {
        return textColor
    }

    private fun getLinePaint(): Paint {
        return linePaint
    }

    private fun createTextPaint(): Paint {
        return Paint(paint).apply {
            color = getTextColor()
        }
    }

    /**
     * The bar ends up filledColor only when isFilled is true; otherwise it is emptyColor whatever
     * isEmpty is.
     */
    private fun updateLinePaint(isEmpty: Boolean, isFilled: Boolean) {
        if (isEmpty) getLinePaint().color = emptyColor else getLinePaint().color = emptyColor
        if (isFilled) getLinePaint().color = filledColor
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    /**
     * Only a text whose length equals the slot count is handled. Typing "1234" reports it; editing
     * back to "1234" finds it equal to lastText, clears lastText and reports nothing; the next
     * "1234" is reported again.
     */
    override fun afterTextChanged(s: Editable) {
        if (s.length.toFloat() == charCount) {
            s.toString().apply {
                if (this != lastText) {
                    lastText = this
                    textChangeListener?.onChanged(this)
                } else {
                    lastText = null
                }
            }
        }
    }

    fun setTextChangeListener(listener: TextChangeListener) {
        this.textChangeListener = listener
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {

        // Width available for slots; it is an Int, but it is divided by float values below.
        val availableWidth = width - paddingRight - paddingLeft

        val lineWidth: Float
        // Negative spacing makes the gaps as wide as the slots. With 300 px and 4 slots that gives
        // 300/7 ≈ 42.9 px each; with 16 px spacing it gives (300 − 48)/4 = 63 px.
        val charWidth: Float = if (letterSpacing < 0) {
            lineWidth = (availableWidth / (charCount * 2 - 1))
            lineWidth
        } else {
            lineWidth = (availableWidth - (letterSpacing * (charCount - 1))) / charCount
            lineWidth
        }

        var startX = paddingLeft
        val bottom = height - paddingBottom

        // The text baseline sits at 60% of the view's full height.
        val posY = height * 0.6

        text?.let {
            val textLength = it.length
            val textWidths = FloatArray(textLength)
            paint.getTextWidths(it, 0, textLength, textWidths)

            for (i in 0 until charCount.toInt()) {

                // Only the slot at index textLength, the next one to fill, gets filledColor; when
                // every slot is filled, no index matches.
                updateLinePaint(i <= textLength, i == textLength)
                // Each bar runs from 95% of the bottom edge down to it.
                canvas.drawRect(startX.toFloat(), bottom * 0.95f, startX + charWidth, bottom.toFloat(), getLinePaint())

                if (it.length > i) {
                    val middle = startX + charWidth / 2

                    // Centres the glyph in its slot using the width measured by getTextWidths;
                    // slots beyond the text length get only a bar.
                    canvas.drawText(it, i, i + 1, middle - textWidths[i] / 2, posY.toFloat(), createTextPaint())
                }

                // startX is an Int, so each step is truncated and the slots can drift left by up
                // to 1 px each.
                startX += (if (letterSpacing < 0) charWidth * 2 else charWidth + letterSpacing).toInt()
            }
        }
    }

    override fun setCustomSelectionActionModeCallback(actionModeCallback: ActionMode.Callback) {
        throw RuntimeException("setCustomSelectionActionModeCallback() not supported.")
    }

    /**
     * Only stores the listener; the one installed in init calls it after focusing and placing the
     * caret.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        clickListener = l
        isClickable = true
    }
}
