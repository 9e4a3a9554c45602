package utils

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils as GraphicsColorUtils
import com.zalrebex.lordedex.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * The placeholder colours of an avatar: one colour of the palette per key (an avatar path or an
 * id), so the same key always gets the same colour.
 */
class ColorUtils @Inject constructor(@ApplicationContext private val context: Context) {

    data class AvatarColor(@ColorInt val value: Int)

    /** A light tint of the key's colour and the colour itself. */
    fun getAvatarColors(key: String?): Pair<Int, Int> {
        val color = colorFor(key).value
        return GraphicsColorUtils.setAlphaComponent(color, LIGHT_ALPHA) to color
    }

    fun colorFor(key: String?): AvatarColor {
        val index = Math.floorMod(key.orEmpty().hashCode(), PALETTE.size)
        return AvatarColor(ContextCompat.getColor(context, PALETTE[index]))
    }

    private companion object {
        const val LIGHT_ALPHA = 0x40
        val PALETTE = intArrayOf(
            R.color.avatar_palette_1, R.color.avatar_palette_2, R.color.avatar_palette_3,
            R.color.avatar_palette_4, R.color.avatar_palette_5, R.color.avatar_palette_6,
        )
    }
}
