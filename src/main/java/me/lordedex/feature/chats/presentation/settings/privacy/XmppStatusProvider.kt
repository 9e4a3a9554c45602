package me.lordedex.feature.chats.presentation.settings.privacy

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R

/**
 * The routes of the privacy settings.
 */
object XmppStatusProvider {

    fun toBlockedList(): NavDirections = ActionOnlyNavDirections(R.id.action_privacy_to_blockedList)
}
