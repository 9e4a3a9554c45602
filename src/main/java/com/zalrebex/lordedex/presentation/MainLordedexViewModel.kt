/*
 * Decides where the app goes at start-up and on in-app navigation. It turns stored session data,
 * remote config and update info into one-shot Effect values, which are exposed as
 * navigationEvents. checkRegistration reads the token and registration flags on the IO dispatcher,
 * switches to Main to pick exactly one effect, and then records the first-launch analytics event.
 * getUpdateType compares the installed version code with the remote minimal and recommended
 * versions to choose an update mode, and onUpdateCheckFinished then continues to
 * checkRegistration. handleNavigationDirection and openConversation map direction strings and
 * conversation ids to effects.
 */
package com.zalrebex.lordedex.presentation

import analytics.AnalyticsTracker
import androidx.lifecycle.viewModelScope
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import dagger.hilt.android.lifecycle.HiltViewModel
import remoteconfig.RemoteConfig
import engine.EngineApi
import ids.IdUtils
import logging.Logger
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.ui.base.BaseViewModel
import navigation.Destinations
import navigation.Direction
import version.VersionInfoInteractor
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class MainLordedexViewModel @Inject constructor(
    private val dataClientApi: DataClientApi,
    private val engineApi: EngineApi,
    private val remoteConfig: RemoteConfig,
    private val versionInfoInteractor: VersionInfoInteractor
) : BaseViewModel<MainLordedexViewModel.Effect>() {


    /**
     * The object cases carry no data; the two conversation cases carry the id of the conversation
     * to open.
     */
    sealed interface Effect : BaseViewModel.Effect {
        object Main : Effect
        object SignIn : Effect
        object Welcome : Effect
        object FinishRegistration : Effect
        object ChatScreen : Effect
        object ScreenTabs : Effect
        class ChatConversation(val chatId: String) : Effect
        class ChannelConversation(val channelId: String) : Effect
    }

    val navigationEvents = effects

    private fun navigateToChatScreen() {
        // The engine start is not awaited, so the ChatScreen effect is sent before the engine
        // start has finished.
        viewModelScope.launch(Dispatchers.IO) {
            engineApi.start()
        }
        sendEffect(Effect.ChatScreen)
    }

    private fun navigateToWelcome() {
        Logger.debug("->")
        sendEffect(Effect.Welcome)
    }

    private fun trackFirstOpen() {
        // Clearing the flag after logging means the event is sent only while the stored flag is
        // still true.
        if (dataClientApi.isFirstLaunch()) {
            Logger.debug("-> first open -> sending analytics event")
            AnalyticsTracker.logEvent("first_install")
            dataClientApi.setFirstLaunch(false)
        }
    }

    private fun getCurrentAppVersion(): Int {
        // A version code that is not numeric becomes 0, which is below any positive minimal
        // version. Such an install therefore gets IMMEDIATE whenever a newer build is available.
        val version = versionInfoInteractor.getVersionInfo().versionCode.toIntOrNull() ?: 0
        return version
    }

    // Returns the update type to request, or null when no update should be offered.
    fun getUpdateType(appUpdateInfo: AppUpdateInfo): Int? {
        val currentAppVersion = getCurrentAppVersion()
        val minimalAppVersion = remoteConfig.getMinimalAppVersion()
        val recommendedAppVersion = remoteConfig.getRecommendedAppVersion()
        val availableVersionCode = appUpdateInfo.availableVersionCode()
        val updateAvailability = appUpdateInfo.updateAvailability()

        Logger.debug("#UPDATE >> currentAppVersion=$currentAppVersion; minimalAppVersion=$minimalAppVersion; recommendedAppVersion=$recommendedAppVersion; availableInGooglePlayVersionCode=$availableVersionCode; updateAvailability=$updateAvailability;")

        var appUpdateType: Int? = null
        if (updateAvailability == UpdateAvailability.UPDATE_AVAILABLE) {
            // Even if the store reports an update, nothing is offered unless its version code is
            // higher than the installed one.
            if (currentAppVersion < availableVersionCode) {
                appUpdateType = when {
                    // The minimal version is checked first, so IMMEDIATE wins when both thresholds
                    // apply. Example with minimal 42, recommended 45 and available 50: current 40
                    // gives IMMEDIATE, current 43 gives FLEXIBLE, and current 45 gives null.
                    currentAppVersion < minimalAppVersion -> AppUpdateType.IMMEDIATE
                    currentAppVersion < recommendedAppVersion -> AppUpdateType.FLEXIBLE
                    else -> null
                }
            }
        }

        return appUpdateType

    }

    fun getToken(): String? {
        return dataClientApi.getToken()
    }

    fun getUserId(): String? = dataClientApi.currentProfileId()

    fun navigateToScreenTabs() {
        Logger.debug("-> ScreenTabs")
        sendEffect(Effect.ScreenTabs)
    }

    /**
     * The calls list has no effect of its own and opens the tabs screen.
     */
    fun openCallsList() = navigateToScreenTabs()

    fun openConversation(conversationId: String) {
        Logger.debug("-> args: conversationId: $conversationId")
        // Any id that isChannelId rejects, including an empty one, opens as a chat conversation.
        if (IdUtils.isChannelId(conversationId)) {
            sendEffect(Effect.ChannelConversation(conversationId))
        } else {
            sendEffect(Effect.ChatConversation(conversationId))
        }
    }

    fun handleNavigationDirection(direction: String) {
        Logger.debug("-> args: direction: $direction")
        // Uppercasing with a fixed locale keeps the match from changing with the device language.
        val directionTag = direction.uppercase(Locale.US)
        when (directionTag) {
            Direction.Ignored.tag -> Logger.warning("-> ignoring $directionTag")
            Direction.Main.tag -> navigateToMain()
            Direction.ScreenTabs.tag -> navigateToScreenTabs()
            Direction.Welcome.tag -> navigateToWelcome()
            // A logout direction re-runs the registration routing instead of sending an effect
            // directly.
            Destinations.Logout.get() -> checkRegistration()
            else -> Logger.debug("-> implement $directionTag if needed")
        }
    }

    fun navigateToMain() {
        sendEffect(Effect.Main)
    }

    /**
     * The update check and direction events both end in the same routing.
     */
    fun onUpdateCheckFinished() = checkRegistration()

    fun handleDirectionEvent() = checkRegistration()

    fun checkRegistration() {
        viewModelScope.launch(Dispatchers.IO) {
            Logger.debug("-> checkRegistration")
            val token = dataClientApi.getToken()
            val isFirstLaunch = dataClientApi.isFirstLaunch()
            // This is true only for a returning launch with no token. The first launch with no
            // token does not count here.
            val needsRegistration = !isFirstLaunch && token.isNullOrEmpty()
            val needOpenFinishRegistration = dataClientApi.needOpenFinishRegistration()
            Logger.debug("-> checkRegistration: token $token : needOpenFinishRegistration $needOpenFinishRegistration : isFirstLaunch $isFirstLaunch")
            // The effect is sent from the Main dispatcher, although the data was read on IO.
            withContext(Dispatchers.Main) {
                // The branches are checked in priority order. A token always leads to the chat
                // screen, then pending finish-registration, then Welcome. Example: a first launch
                // with no token and no pending registration falls through to SignIn.
                when {
                    !token.isNullOrEmpty() -> {
                        navigateToChatScreen()
                    }
                    needOpenFinishRegistration -> {
                        sendEffect(Effect.FinishRegistration)
                    }
                    needsRegistration -> {
                        sendEffect(Effect.Welcome)
                    }
                    else -> {
                        sendEffect(Effect.SignIn)
                    }
                }
            }
            // This runs after routing, so the first launch has already been routed as first. Once
            // the flag is cleared, a later check with no token sets needsRegistration and shows
            // Welcome.
            trackFirstOpen()
        }
    }
}
