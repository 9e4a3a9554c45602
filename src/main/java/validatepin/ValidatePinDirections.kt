package validatepin

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R

/**
 * Directions of the PIN screen (nav_graph_chats).
 */
object ValidatePinDirections {

    fun actionNewUser(): NavDirections = ActionOnlyNavDirections(R.id.action_validatePin_to_finishRegistration)

    fun actionExistingUser(): NavDirections = ActionOnlyNavDirections(R.id.action_validatePin_to_chats)
}
