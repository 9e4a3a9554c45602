/*
 * Plays its Lottie animation whenever the activated state is set: forward at normal speed when
 * activated, backward at double speed when deactivated.
 */
package me.lordedex.core.utils.ui.custom_views.lottie

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

class IconView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LottieAnimationView(context, attrs, defStyleAttr) {

    init {
        // Runs the setter, so a newly created view starts playing at once.
        this.isActivated = true
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        speed = if (activated) 1f else -2f
        progress = 0f
        playAnimation()
    }
}
