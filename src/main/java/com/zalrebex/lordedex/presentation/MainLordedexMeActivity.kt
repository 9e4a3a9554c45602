/*
 * Hosts the chats navigation graph and its bottom tab bar, sends incoming intents, view-model
 * navigation effects and activity results to the right screen, and runs an in-app update check
 * through Play Core. onCreate starts collecting the view model's effects, then either handles a
 * conversation, calls-list or share intent or starts the update check. The navigation graph is
 * built only when the first effect arrives or a share intent is handled, so navController stays
 * uninitialized until then. The chosen update type lives in appUpdateType, survives recreation
 * through the saved state, and drives onResume and onActivityResult. Receivers registered through
 * this activity are tracked so that any still registered are unregistered in onDestroy.
 */
package com.zalrebex.lordedex.presentation

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import androidx.navigation.ui.setupWithNavController
import com.zalrebex.lordedex.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import appstore.AppStoreProvider
import utils.ViewExtensionsKt
import me.lordedex.core.utils.ui.base.BaseActivity
import utils.setVisible
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.data.models.app.AppStore
import me.lordedex.core.utils.data.models.ui.ScreenTabsLogic
import me.lordedex.feature.chats.presentation.balance.BalanceFragment
import me.lordedex.feature.chats.presentation.location.LocationFragment
import me.lordedex.feature.chats.presentation.pick_recipient.PickRecipientMode
import navigation.NavigationDirection
import navigation.navigateTo
import databinding.ActivityMainBinding
import java.util.LinkedHashSet
import javax.inject.Inject

@AndroidEntryPoint
class MainLordedexMeActivity : BaseActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Null means no update flow was chosen. It is written to the saved bundle as -1 because the
     * bundle holds a plain Int.
     */
    private var appUpdateType : Int? = null

    /**
     * Assigned only in navigateToEvent, so any navigate call must come after it.
     * observeNavigationEvents checks isInitialized for this reason.
     */
    lateinit var navController: NavController
    private val viewModel by viewModels<MainLordedexViewModel> ()
    /**
     * Lazy, so the manager is created once, on first use, from the application context.
     */
    private val appUpdateManager by lazy {
        AppUpdateManagerFactory.create(applicationContext)
    }
    /**
     * Registration order is kept and duplicates are ignored, so a receiver registered twice is
     * tracked once.
     */
    private val registeredReceivers = LinkedHashSet<BroadcastReceiver>()

    @Inject
    lateinit var appStoreProvider: AppStoreProvider


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.debug("-> args: savedInstanceState: $savedInstanceState $this")
        window.decorView.setBackgroundColor(Color.WHITE)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Effects are collected before intent handling, so effects triggered by the intent's
        // view-model calls have a collector.
        observeNavigationEvents()

        val c = intent
        // When the intent carried a conversation, calls-list or share request, the update check is
        // skipped for this launch.
        if (handleIncomingIntent(c)) {
            return
        }
        checkForAppUpdate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing fromDestroy = true keeps unregisterReceiverSafely from removing entries while
        // this loop iterates the set; the set is cleared afterwards instead.
        registeredReceivers.forEach { receiver ->
            runCatching {
                unregisterReceiverSafely(receiver, fromDestroy = true)
            }.onFailure { throwable ->
                Logger.error("failed unregister receiver: %s", throwable.message)
            }
        }
        registeredReceivers.clear()
    }

    override fun onNavigationBroadcast(direction: String) {
        Logger.debug("-> args: data: $direction\nhash: $this")
        // The raw direction string is passed on unparsed; the view model decides what it means.
        viewModel.handleNavigationDirection(direction)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val extras = intent.extras
        Logger.debug("onNewIntent() called with: intent: " + extras?.let { ViewExtensionsKt.toLogString(it, "MainLordedexMeActivity -> onNewIntent") })
        // Conversation, calls-list and share intents take precedence over the direction extra
        // below.
        if (handleIncomingIntent(intent)) {
            return
        }
        // With no fragments attached, the chats tab is opened directly and any direction extra is
        // ignored.
        if (supportFragmentManager.fragments.size == 0) {
            navController.navigate(R.id.tabChatsFragment)
        }else if (extras != null) {
            // A missing key reads as an empty string, which falls through to the else branch.
            val direction = extras.getString("direction", "")
            when(direction) {
                NavigationDirection.Tabs.value ->{
                    // For example, active_tab = 1 opens tabCallsFragment, and a missing key uses
                    // ScreenTabsLogic.defaultTabIndex.
                    selectTab(activeTabIndex = getActiveTabIndex(extras))
                }
                NavigationDirection.Event.value ->{
                    viewModel.handleDirectionEvent()
                }
                else -> Logger.debug("-> implement $direction here if needed")
            }
        } else {
            Logger.debug("-> extras null here - do nothing")
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The -1 sentinel written in onSaveInstanceState maps back to null, so a restored
        // IMMEDIATE is kept and a missing type stays null.
        appUpdateType = savedInstanceState.getInt(KEY_UPDATE_TYPE, -1).takeIf { it != -1 }
    }

    override fun onResume() {
        super.onResume()
        // Update info is queried on every resume, but a flow restarts only when a type was chosen
        // earlier or restored from saved state.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            val appUpdateType = this.appUpdateType
            // Resume an update flow that was started before and is still running
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS && appUpdateType != null) {
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    appUpdateType,
                    this,
                    UPDATE_REQUEST_CODE
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_UPDATE_TYPE, appUpdateType ?: -1)
    }

    override fun registerReceiver(receiver: BroadcastReceiver?, filter: IntentFilter?): Intent? {
        // A null receiver is passed to the platform but not tracked.
        receiver?.let { registeredReceivers.add(it) }
        return super.registerReceiver(receiver, filter)
    }

    override fun unregisterReceiver(receiver: BroadcastReceiver?) {
        // Goes through the catching path, which also drops the receiver from the tracked set.
        unregisterReceiverSafely(receiver, fromDestroy = false)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            UPDATE_REQUEST_CODE -> {
                Logger.debug("#UPDATE >> onActivityResult with resultCode=$resultCode; intent=$intent")
                val appUpdateType = this.appUpdateType
                // An IMMEDIATE update that returns anything but RESULT_OK finishes the activity.
                // For example, IMMEDIATE with RESULT_CANCELED finishes, while FLEXIBLE with
                // RESULT_CANCELED just ends the check.
                if (appUpdateType != null && appUpdateType == AppUpdateType.IMMEDIATE && resultCode != Activity.RESULT_OK) {
                    Logger.debug("#UPDATE >> onActivityResult >> close app because update was cancelled !!!")
                    finish()
                    return
                } else {
                    viewModel.onUpdateCheckFinished()
                }
            }
            // Fragments in supportFragmentManager and their child managers are searched, and the
            // result goes to the first match.
            PLACE_PICKER_REQUEST -> for (fg in collectFragments(supportFragmentManager.fragments)) {
                if (fg is LocationFragment) {
                    fg.onActivityResult(requestCode, resultCode, data)
                    return
                }
            }
            // As for the place picker, only the first BalanceFragment found gets the result; if
            // none is attached, the result goes nowhere.
            BALANCE_REQUEST -> for (fg in collectFragments(supportFragmentManager.fragments)) {
                if (fg is BalanceFragment) {
                    fg.onActivityResult(requestCode, resultCode, data)
                    return
                }
            }
        }
    }

    private fun observeNavigationEvents(){
        // The first effect builds the graph through navigateToEvent. Later effects navigate on the
        // existing controller.
        lifecycleScope.launchWhenCreated {
            viewModel.navigationEvents.collect{
                Logger.info("on navigation event: $it")
                // Default target; the ChannelConversation branch below relies on it, since that
                // branch sets no id of its own.
                var id = R.id.channelFeedFragment
                // First effect: the graph's start destination comes from the effect. For example,
                // ChatConversation with chatId "42" starts at tabChatsFragment and then opens
                // chatFragment with conversationId "42".
                if(!(::navController.isInitialized)) {
                    navigateToEvent(it)
                    if (it is MainLordedexViewModel.Effect.ChatConversation) {
                        navController.navigate(R.id.chatFragment, bundleOf("conversationId" to it.chatId))
                    } else if (it is MainLordedexViewModel.Effect.ChannelConversation) {
                        navController.navigate(R.id.channelFeedFragment, bundleOf("channelId" to it.channelId))
                    }
                    // Ends handling of this effect only; collection continues for later effects.
                    return@collect
                }
                // After setup, Welcome, FinishRegistration, Main and ScreenTabs map to fixed
                // destinations. Any effect not matched here, such as SignIn, causes no navigation.
                if (it == MainLordedexViewModel.Effect.Welcome) {
                    id = R.id.registrationFirstFragment
                    navController.navigateTo(id, null)
                }
                else if (it == MainLordedexViewModel.Effect.FinishRegistration) {
                    id = R.id.finishRegistrationFragment
                    navController.navigateTo(id, null)
                } else if (it == MainLordedexViewModel.Effect.Main) {
                    id =  R.id.balanceFragment
                    navController.navigateTo(id, null)
                } else if (it == MainLordedexViewModel.Effect.ScreenTabs) {
                    id =  R.id.tabCallsFragment
                    navController.navigateTo(id, null)
                }else if(it is MainLordedexViewModel.Effect.ChatConversation){
                    id =  R.id.chatFragment
                    val bundle = bundleOf("conversationId" to it.chatId)
                    navController.navigateTo(id, bundle)
                }else if(it is MainLordedexViewModel.Effect.ChannelConversation){
                    val bundle = bundleOf("channelId" to it.channelId)
                    navController.navigateTo(id, bundle)
                }
            }
        }
    }

    /**
     * Called with no argument from the share path, which gives the chats start destination.
     */
    private fun navigateToEvent(navigationEvent: MainLordedexViewModel.Effect? = null){
        Logger.debug("-> navigationEvent $navigationEvent")
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController

        // SignIn, Welcome and FinishRegistration start on their own screens; any other effect, or
        // null, starts on tabChatsFragment.
        val startDestinationId = when (navigationEvent) {
            MainLordedexViewModel.Effect.SignIn -> R.id.onboardingFragment
            MainLordedexViewModel.Effect.Welcome -> R.id.registrationFirstFragment
            MainLordedexViewModel.Effect.FinishRegistration ->  R.id.finishRegistrationFragment
            //Starts from chats
            else -> R.id.tabChatsFragment
        }

        val navGraph = navController.navInflater.inflate(R.navigation.nav_graph_chats)
        // The start destination is set before the graph is assigned, because assigning the graph
        // navigates to its start destination.
        navGraph.setStartDestination(startDestinationId)
        navController.graph = navGraph

        // Shows or hides the bottom bar on every destination change.
        navController.addOnDestinationChangedListener { controller, destination, arguments ->
            updateBottomTabVisibility(controller, destination, arguments)
        }

        val bottomNavigationView: BottomNavigationView = binding.bottomTab
        // Selecting a tab navigates to the destination whose id matches the menu item id, and the
        // selected item follows navigation.
        bottomNavigationView.setupWithNavController(navController)

        //assign main navHost navController
        this.navController = navHostFragment.navController
    }

    /**
     * Returns true when the intent was consumed. Checks run in order: conversation id, then
     * calls-list flag, then share action. For example, an empty CONVERSATION_ID together with
     * OPEN_CALLS_LIST = true opens the calls list. An intent with no extras returns false at once,
     * even for ACTION_SEND.
     */
    private fun handleIncomingIntent(c: Intent): Boolean{
        val args = c.extras ?: return false
        Logger.debug("-> checking incoming intent args:")
        val conversationId = args.getString(CONVERSATION_ID)
        val toOpenCallsList = args.getBoolean(OPEN_CALLS_LIST, false)

        if(!conversationId.isNullOrEmpty()) {
            Logger.debug("-> conversation id is ok: $conversationId (toOpenCallsList: $toOpenCallsList)")
            viewModel.openConversation(conversationId)
        }else if (toOpenCallsList) {
            Logger.debug("-> toOpenCallsList is true")
            viewModel.openCallsList()
        }else if (c.action == Intent.ACTION_SEND || c.action == Intent.ACTION_SEND_MULTIPLE){
            navigateToShare(c)
        }else {
            Logger.debug("-> else case for: " + ViewExtensionsKt.toLogString(args, "isForwardsToScreen -> else case"))
            //no forwards - ignore
            return false
        }
        return true
    }

    private fun navigateToShare(c: Intent){
        // Builds the graph with the chats start destination, so navController is set before the
        // coroutine uses it.
        navigateToEvent()

        lifecycleScope.launch {
            // With a null or empty user id, the share is not handled and the controller navigates
            // up instead.
            if (viewModel.getUserId().isNullOrEmpty()) {
                navController.navigateUp()

            } else {
                // The share action, MIME type and all extras are handed to the recipient picker
                // unchanged.
                val args = bundleOf(
                    "mode" to PickRecipientMode.Share(
                        action = c.action,
                        type = c.type,
                        shareBundle = c.extras,
                    )
                )
                navController.navigate(
                    R.id.pickRecipientFragment,
                    args,
                    navOptions {
                        // Pops the back stack to tabChatsFragment, which stays on it, so back from
                        // the picker returns to chats.
                        popUpTo(R.id.tabChatsFragment)
                    }
                )
            }
        }
    }

    private fun updateBottomTabVisibility(
        controller: NavController,
        destination: NavDestination,
        arg: Bundle?
    ) {
        // The bar is visible only on the four tab destinations; every other destination hides it.
        binding.bottomTab
            .setVisible(
                destination.id in setOf(
                    R.id.tabCallsFragment,
                    R.id.tabChatsFragment,
                    R.id.tabFeedFragment,
                    R.id.tabMoreFragment,
                )
            )
    }

    private fun getActiveTabIndex(extras: Bundle): Int {
        // Falls back to ScreenTabsLogic.defaultTabIndex when the key is absent.
        return extras.getInt(ACTIVE_TAB, ScreenTabsLogic.defaultTabIndex)
    }

    private fun selectTab(activeTabIndex: Int) {
        Logger.debug("-> args: activeTabIndex: $activeTabIndex")
        // Index 0 opens tabFeedFragment and 3 opens tabChatsFragment. Any index outside 0..3
        // falls back to tabMoreFragment, the same as 2.
        val tabId = if (activeTabIndex == 2) R.id.tabMoreFragment
        else if (activeTabIndex == 1) R.id.tabCallsFragment
        else if (activeTabIndex == 0) R.id.tabFeedFragment
        else if (activeTabIndex == 3) R.id.tabChatsFragment
        else R.id.tabMoreFragment

        // Needs navController to be initialized, so it is reached only after the graph is built.
        navController.navigate(tabId)
    }

    /**
     * Pre-order walk: each fragment comes before its children, recursively. For example, [A with
     * child B, B with child C, D] gives [A, B, C, D].
     */
    private fun collectFragments(fragments: List<Fragment>): List<Fragment> =
        fragments.flatMap { listOf(it) + collectFragments(it.childFragmentManager.fragments) }

////////////////////////////////////////////
    /// App Update Management ///
////////////////////////////////////////////

    private fun checkForAppUpdate(){
        // Google queries Play for update info. Bazaar ends the check at once. Any other store does
        // nothing, so onUpdateCheckFinished is not called.
        when(appStoreProvider.getAppStore()){
            AppStore.Google -> requestPlayUpdateInfo()
            AppStore.Bazaar -> viewModel.onUpdateCheckFinished()
            else -> Unit
        }
    }

    private fun requestPlayUpdateInfo(){
        // apply returns the same task, so both the success and the failure listener attach to one
        // update-info request.
        appUpdateManager.appUpdateInfo.apply {
            this.addOnSuccessListener(::onUpdateInfoSuccess)
        }.addOnFailureListener(::onUpdateInfoFailure)
    }

    private fun startUpdateFlow(updateAppData: UpdateAppData) {
        // The returned Boolean tells whether the Play flow was started; it is only logged.
        val b1 = appUpdateManager.startUpdateFlowForResult(
            updateAppData.appUpdateInfo,
            updateAppData.updateType,
            this,
            UPDATE_REQUEST_CODE
        );
        Logger.debug("#UPDATE >> startUpdateFlowForResult(updateAppData=$updateAppData) finished with result = ${b1}")
    }

    private fun unregisterReceiverSafely(receiver: BroadcastReceiver?, fromDestroy: Boolean) {
        // An exception from the platform, such as for a receiver that is not registered, is logged
        // and not rethrown.
        try {
            super.unregisterReceiver(receiver)
        } catch (exception: Exception) {
            Logger.error("failed unregister receiver: %s called from onDestroy: %s", exception.message, fromDestroy)
        }
        // During onDestroy the set is being iterated, so removal is left to the clear that follows
        // the loop.
        if (!fromDestroy) {
            receiver?.let { registeredReceivers.remove(it) }
        }
    }

    private fun onUpdateInfoSuccess(updateInfo: AppUpdateInfo) {
        Logger.verbose("-> appUpdateInfo success: $updateInfo")
        val updateType = viewModel.getUpdateType(updateInfo)
        // Stored even when null, so onResume and onActivityResult see the outcome of this check.
        appUpdateType = updateType
        // Only IMMEDIATE or FLEXIBLE starts a flow; a null or any other value ends the check.
        if (updateType != null && (updateType == AppUpdateType.IMMEDIATE || updateType == AppUpdateType.FLEXIBLE)) {
            startUpdateFlow(UpdateAppData(updateInfo, updateType))
        } else {
            viewModel.onUpdateCheckFinished()
        }
    }

    private fun onUpdateInfoFailure(failure: Exception) {
        Logger.warn(failure, "#ULDATE >> appUpdateInfo failed, exception: ${failure.message}")
        // A failed query is treated as a finished check, so the app continues without updating.
        viewModel.onUpdateCheckFinished()
    }

    /**
     * Holds the extra keys read from incoming bundles, the request codes matched in
     * onActivityResult, and the saved-state key for appUpdateType.
     */
    companion object {
        private const val ACTIVE_TAB = "active_tab"
        const val CONVERSATION_ID = "CONVERSATION_ID"
        private const val OPEN_CALLS_LIST = "OPEN_CALLS_LIST"
        private const val PLACE_PICKER_REQUEST = 10129
        private const val BALANCE_REQUEST = 15766
        private const val UPDATE_REQUEST_CODE = 279
        private const val KEY_UPDATE_TYPE = "KEY_UPDATE_TYPE"
    }
}
