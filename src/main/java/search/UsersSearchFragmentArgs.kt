package search

import android.os.Bundle
import androidx.navigation.NavArgs
import me.lordedex.feature.chats.presentation.users_search.UserSearchType

/**
 * The arguments of userSearchFragment in nav_graph_chats: what the people search looks through.
 */
data class UsersSearchFragmentArgs(val searchMode: UserSearchType) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UsersSearchFragmentArgs {
            bundle.classLoader = UsersSearchFragmentArgs::class.java.classLoader
            val mode = requireNotNull(bundle.getSerializable("searchMode") as UserSearchType?) { "Argument \"searchMode\" is missing" }
            return UsersSearchFragmentArgs(mode)
        }
    }
}
