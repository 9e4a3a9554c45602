package navigation

import androidx.fragment.app.Fragment

/**
 * Closes the activity that shows the fragment.
 */
fun Fragment.closeScreen() {
    activity?.finish()
}
