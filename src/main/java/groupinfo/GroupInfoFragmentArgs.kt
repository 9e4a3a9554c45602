package groupinfo

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of groupInfoFragment in nav_graph_chats: the group shown.
 */
data class GroupInfoFragmentArgs(val groupId: String) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GroupInfoFragmentArgs =
            GroupInfoFragmentArgs(requireNotNull(bundle.getString("groupId")) { "Argument \"groupId\" is missing" })
    }
}
