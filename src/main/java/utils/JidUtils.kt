package utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import me.lordedex.core.utils.data.models.ui.ColorizeStringData

object JidUtils {

    /**
     * Colours the first occurrence of the given part in the text.
     */
    fun colorize(text: String, part: ColorizeStringData): SpannableString = SpannableString(text).apply {
        val start = text.indexOf(part.string)
        if (start >= 0) setSpan(ForegroundColorSpan(part.colorInt), start, start + part.string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Keeps only the digits of a phone number.
     */
    fun normalizePhone(phone: String): String = phone.filter { it.isDigit() }
}
