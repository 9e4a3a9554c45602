package me.lordedex.feature.chats.presentation.profile

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R

/**
 * The profile's routes (nav_graph_chats).
 */
object ProfileFragmentDirections {

    fun toBalance(): NavDirections = ActionOnlyNavDirections(R.id.action_profile_to_balance)

    fun toMyStickers(): NavDirections = ActionOnlyNavDirections(R.id.action_profile_to_myStickers)
}
