package extensions

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

/**
 * Navigation of screens shown outside the navigation graph: the fragment is popped from its
 * fragment manager, or its activity closes when nothing is left to pop.
 */
object ScreenRouter {

    fun back(fragment: Fragment) {
        if (fragment.parentFragment is NavHostFragment) return
        val manager = fragment.parentFragmentManager
        if (manager.backStackEntryCount > 0) manager.popBackStack() else fragment.activity?.finish()
    }

    /**
     * Puts the keyboard away before the screen goes.
     */
    fun prepareExit(fragment: Fragment) {
        fragment.hideKeyboard()
    }

    /**
     * Closes a screen shown outside the navigation graph together with its activity.
     */
    fun finish(fragment: Fragment) {
        if (fragment.parentFragment is NavHostFragment) return
        fragment.activity?.finish()
    }
}
