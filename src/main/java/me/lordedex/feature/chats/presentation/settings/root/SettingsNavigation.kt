package me.lordedex.feature.chats.presentation.settings.root

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R

/**
 * The routes from the settings list to its screens.
 */
object SettingsNavigation {

    fun toNotifications(): NavDirections = ActionOnlyNavDirections(R.id.action_settings_to_notifications)

    fun toPrivacy(): NavDirections = ActionOnlyNavDirections(R.id.action_settings_to_privacy)

    fun toLanguage(): NavDirections = ActionOnlyNavDirections(R.id.action_settings_to_language)

    fun toInfo(): NavDirections = ActionOnlyNavDirections(R.id.action_settings_to_info)
}
