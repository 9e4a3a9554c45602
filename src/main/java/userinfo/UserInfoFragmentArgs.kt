package userinfo

import android.os.Bundle
import androidx.navigation.NavArgs
import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel

/**
 * The arguments of userInfoFragment in nav_graph_chats: whose info is shown, and the phone book's
 * contact when the user is known only from there.
 */
data class UserInfoFragmentArgs(val profileId: String, val contact: ContactModel?) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UserInfoFragmentArgs {
            bundle.classLoader = ContactModel::class.java.classLoader
            return UserInfoFragmentArgs(
                requireNotNull(bundle.getString("profileId")) { "Argument \"profileId\" is missing" },
                bundle.getParcelable("contact"),
            )
        }
    }
}
