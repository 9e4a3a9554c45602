package navigation

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

/**
 * Navigation of the chats screens hosted in the activity's navigation graph.
 */
object ChatsFragmentHelper {

    /**
     * Pops the fragment's graph; a fragment outside a graph is left to ScreenRouter.
     */
    fun back(fragment: Fragment) {
        if (fragment.parentFragment is NavHostFragment) {
            NavHostFragment.findNavController(fragment).popBackStack()
        }
    }

    fun injectBalanceFragment(fragment: Fragment) = back(fragment)
}
