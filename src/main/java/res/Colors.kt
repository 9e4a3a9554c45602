package res

import com.zalrebex.lordedex.R

object Colors {
    val letterSpacingDefault = R.color.letter_spacing_default
}
