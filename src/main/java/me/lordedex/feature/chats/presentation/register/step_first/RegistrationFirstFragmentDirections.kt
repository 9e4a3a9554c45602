package me.lordedex.feature.chats.presentation.register.step_first

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R

/**
 * Directions of the first registration step (nav_graph_chats).
 */
object RegistrationFirstFragmentDirections {

    fun toViaPhone(): NavDirections = ActionOnlyNavDirections(R.id.action_registrationFirst_to_viaPhone)

    fun toViaEmail(): NavDirections = ActionOnlyNavDirections(R.id.action_registrationFirst_to_viaEmail)

    fun toFinishRegistration(): NavDirections = ActionOnlyNavDirections(R.id.action_registrationFirst_to_finishRegistration)

    fun toChats(): NavDirections = ActionOnlyNavDirections(R.id.action_registrationFirst_to_chats)
}
