package selection

import android.os.Bundle
import androidx.navigation.NavArgs
import me.lordedex.feature.chats.presentation.users.SelectionOptions

/**
 * The arguments of groupSelectionFragment in nav_graph_chats: what the people are picked for.
 */
data class MultipleSelectUsersFragmentArgs(val selectionOptions: SelectionOptions) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MultipleSelectUsersFragmentArgs {
            bundle.classLoader = MultipleSelectUsersFragmentArgs::class.java.classLoader
            val options = requireNotNull(bundle.getSerializable("options") as SelectionOptions?) { "Argument \"options\" is missing" }
            return MultipleSelectUsersFragmentArgs(options)
        }
    }
}
