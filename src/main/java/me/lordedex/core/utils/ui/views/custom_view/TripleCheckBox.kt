/*
 * Shows a three-state selection marker as one icon: the none state hides it, and each of the other
 * two states swaps in its own drawable. setCheckState is the only way to change the state, and it
 * applies the icon either at once or through the animateView extension.
 */
package me.lordedex.core.utils.ui.views.custom_view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import core.AnimationMode
import core.R
import extensions.animateView
import utils.setVisible

class TripleCheckBox @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    private val iconView: ImageView
    /**
     * Starts at NONE_SELECTED, so a first call with NONE_SELECTED returns early and leaves the
     * icon as the layout inflated it.
     */
    private var checkState: CheckState = CheckState.NONE_SELECTED

    init {
        inflate(context, R.layout.view_triple_checkbox, this)
        iconView = findViewById(R.id.ivCheckIcon)
    }

    fun setCheckState(checkState: CheckState, animated: Boolean = false) {
        // Repeating the current state does nothing, so no animation replays.
        if (this.checkState == checkState) return
        // A null drawable id means the icon is hidden rather than replaced.
        val newValue = when (checkState) {
            CheckState.NONE_SELECTED -> null
            CheckState.SOME_SELECTED -> R.drawable.ic_some_selected
            CheckState.ALL_SELECTED -> R.drawable.ic_all_selected
        }
        if (animated) {
            // When animated, the drawable and visibility changes are handed to animateView as
            // callbacks instead of being applied here.
            newValue?.let {
                iconView.animateView(mode = AnimationMode.SHOW, finalSetAction = {
                    iconView.setImageDrawable(ContextCompat.getDrawable(context, it))
                    iconView.setVisible(true)
                })
            } ?: iconView.animateView(
                mode = AnimationMode.HIDE,
                initialSetAction = {
                    iconView.setVisible(false)
                    iconView.setImageDrawable(null)
                })
        } else {
            iconView.setVisible(newValue != null)
            newValue?.let {
                iconView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        it
                    )
                )
            }
        }
        this.checkState = checkState
        invalidate()
    }


    enum class CheckState {
        NONE_SELECTED, SOME_SELECTED, ALL_SELECTED
    }
}
