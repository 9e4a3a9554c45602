package res

import com.zalrebex.lordedex.R

object Styleables {
    val letterSpacingEditText: IntArray = R.styleable.LetterSpacingEditText
    val letterSpacingEditTextActiveColor = R.styleable.LetterSpacingEditText_activeColor
    val letterSpacingEditTextInactiveColor = R.styleable.LetterSpacingEditText_inactiveColor
}
