package viewtransition

import android.view.View
import android.view.ViewGroup
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

/**
 * The animation of the next layout change of a view tree: views fade and move into place.
 */
class ViewTransition {

    internal val transition = AutoTransition()

    fun withDuration(millis: Long): ViewTransition = apply { transition.duration = millis }
}

object TransitionRunner {

    /**
     * Animates the changes made to the tree of the root from now until its next layout.
     */
    fun beginDelayed(root: View, viewTransition: ViewTransition) {
        val group = root as? ViewGroup ?: return
        TransitionManager.beginDelayedTransition(group, viewTransition.transition)
    }
}
