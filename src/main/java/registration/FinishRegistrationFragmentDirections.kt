package registration

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R

/**
 * Directions of the profile step that ends registration (nav_graph_chats).
 */
object FinishRegistrationFragmentDirections {

    fun actionNext(): NavDirections = ActionOnlyNavDirections(R.id.action_finishRegistration_next)
}
