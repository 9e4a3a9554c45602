package extensions

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.zalrebex.lordedex.R
import utils.setVisible

/** The changes made next to the views under this one are animated with the transition. */
fun ViewGroup.beginTransition(transition: Transition) = TransitionManager.beginDelayedTransition(this, transition)

fun View.closeKeyboard() = hideKeyboard()

/** Visible, or invisible keeping its place. */
fun View.setVisibleOrInvisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

/** Shows or hides the screen's progress view (R.id.progress). */
fun Fragment.showProgress(isVisible: Boolean) {
    view?.findViewById<View>(R.id.progress)?.setVisible(isVisible)
}

/** A safe click listener that first hides the keyboard where closeKeyboard is true. */
fun View.setSafeOnClickListener(closeKeyboard: Boolean, action: (View) -> Unit) =
    setSafeOnClickListener { view ->
        if (closeKeyboard) view.hideKeyboard()
        action(view)
    }
