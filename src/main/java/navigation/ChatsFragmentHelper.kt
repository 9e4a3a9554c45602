package navigation

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.zalrebex.lordedex.R
import me.lordedex.feature.chats.presentation.conversations.BaseChatsTabFragment

/**
 * Navigation of the chats screens hosted in the activity's navigation graph.
 */
object ChatsFragmentHelper {

    /**
     * Keeps a tab's header below the status bar.
     */
    fun setup(fragment: BaseChatsTabFragment) {
        val header = fragment.getContentView() ?: return
        ViewCompat.setOnApplyWindowInsetsListener(header) { view, insets ->
            view.setPadding(view.paddingLeft, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, view.paddingRight, view.paddingBottom)
            insets
        }
    }

    /**
     * Pops the fragment's graph; a fragment outside a graph is left to ScreenRouter.
     */
    fun back(fragment: Fragment) {
        if (fragment.parentFragment is NavHostFragment) {
            NavHostFragment.findNavController(fragment).popBackStack()
        }
    }

    /**
     * Shows the fragment's screen again, new, in place of the shown one.
     */
    fun refresh(fragment: Fragment) {
        if (fragment.parentFragment !is NavHostFragment) return
        val navController = NavHostFragment.findNavController(fragment)
        val destination = navController.currentDestination ?: return
        navController.popBackStack(destination.id, true)
        navController.navigate(destination.id)
    }

    /**
     * Opens the chats tab as the only screen of the graph.
     */
    fun openChats(fragment: Fragment) {
        val navController = NavHostFragment.findNavController(fragment)
        navController.navigate(
            R.id.tabChatsFragment,
            null,
            NavOptions.Builder().setPopUpTo(navController.graph.id, true).build()
        )
    }
}
