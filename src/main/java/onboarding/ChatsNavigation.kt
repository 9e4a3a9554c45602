package onboarding

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R

object ChatsNavigation {

    fun openCreateProfile(): NavDirections = ActionOnlyNavDirections(R.id.action_onboarding_to_registrationFirst)
}
