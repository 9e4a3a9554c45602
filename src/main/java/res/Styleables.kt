package res

import com.zalrebex.lordedex.R

object Styleables {
    val letterSpacingEditText: IntArray = R.styleable.LetterSpacingEditText
    val letterSpacingEditTextActiveColor = R.styleable.LetterSpacingEditText_activeColor
    val letterSpacingEditTextInactiveColor = R.styleable.LetterSpacingEditText_inactiveColor
    val maxHeightScrollView: IntArray = R.styleable.MaxHeightScrollView
    val maxHeightScrollViewMaxHeight = R.styleable.MaxHeightScrollView_maxHeight
}
