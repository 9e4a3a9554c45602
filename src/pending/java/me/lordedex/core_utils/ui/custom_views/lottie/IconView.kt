/*
 * A Lottie view that starts activated and, on every activation change, passes 1 (activated) or -2
 * (not activated) to J, then calls F with 0 and then w.
 */
package me.lordedex.core_utils.ui.custom_views.lottie

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

class IconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LottieAnimationView(context, attrs, defStyleAttr) {

    init {
        // Assigning here goes through the override below, so those calls also run once at
        // construction.
        isActivated = true
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)

        val speed: Float = when (isActivated) {
            true -> 1f
            false -> -2f
        }
        J(speed)
        F(0f)
        w()
    }
}
