/*
 * Hosts the chats tab screens. After injection it gets a view model from the injected factory,
 * subscribes to its events, and turns launch or re-delivered intents into view model calls or tab
 * switches. Intent extras are checked in a fixed order: conversation, call, calls list, then
 * share. Only when none applies does it fall back to tab selection or loading chats. The tab
 * navigator is set on the NavigatorHolder in onResumeFragments and removed in onPause, while
 * permission, dialog and activity results are routed to the view model or the matching fragment.
 */
package me.lordedex.feature_chats_impl.presentation

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import app.common.chats.ChatsDefaults
import app.common.chats.ChatsLayoutIds
import app.common.chats.di.ChatsComponentHolder
import app.common.chats.navigation.ChatsTabsListener
import app.common.chats.navigation.ChatsTabsPresenter
import app.common.core.BundleFormatter
import app.common.core.ui.dialogs.data.DialogData
import app.common.core.ui.dialogs.data.types.DialogType
import com.github.terrakok.cicerone.NavigatorHolder
import javax.inject.Inject
import me.lordedex.core_utils.arch.EventObserver
import me.lordedex.core_utils.arch.permissions.UsingPermissionsRequest
import me.lordedex.core_utils.data.models.ui.ScreenTabsLogic
import me.lordedex.core_utils.routing.Navigator
import me.lordedex.core_utils.routing.screens.AlertScreens
import me.lordedex.core_utils.routing.screens.CallBroadcastScreens
import me.lordedex.core_utils.routing.screens.ChatsScreens
import me.lordedex.core_utils.routing.screens.SettingsScreens
import me.lordedex.core_utils.routing.screens.StickersScreens
import me.lordedex.core_utils.ui.base.BaseActivity
import me.lordedex.core_utils.ui.base.DialogCallback
import me.lordedex.core_utils.ui.base.DialogResult
import me.lordedex.core_utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.feature_chats_impl.presentation.balance.BalanceFragment
import me.lordedex.feature_chats_impl.presentation.list.ChatsListFragment
import me.lordedex.feature_chats_impl.presentation.tabs.TabFragment
import timber.log.Timber

/**
 * Hosts the chats tabs and routes incoming intents, permission results and dialogs.
 */
internal class ChatsActivity : BaseActivity(), UsingPermissionsRequest {

    /**
     * Filled by injectComponent. onCreate checks it before the viewModel delegate first reads it,
     * because reading an unset lateinit throws.
     */
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject lateinit var navigatorHolder: NavigatorHolder

    private val dialogBehaviour = UsingDialogBehaviourImpl<Context>()

    private val viewModel: ChatsViewModel by viewModels { viewModelFactory }

    /**
     * Registered as a property initializer because activity result launchers must be registered
     * before the activity is started. Permission events from the view model launch it with a
     * one-element array.
     */
    override val permissionRequest = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions: Map<String, Boolean> ->
        onPermissionResults(permissions)
    }

    /**
     * Each callback starts a separate activity through Navigator.ActivityNavigator. The presenter
     * begins on ChatsDefaults.startTab and is handed to navigatorHolder in onResumeFragments.
     */
    private val navigator = ChatsTabsPresenter(this, object : ChatsTabsListener {
        override fun onStickers() {
            Timber.d("-> open stickers here")
            Navigator.ActivityNavigator.navigate(
                this@ChatsActivity,
                StickersScreens.stickers(),
                "ChatsActivity -> ActivityNavigator -> onStickers"
            )
        }

        override fun onSettings() {
            Timber.d("-> open settings here")
            Navigator.ActivityNavigator.navigate(
                this@ChatsActivity,
                SettingsScreens.settings(),
                "ChatsActivity -> ActivityNavigator -> onStickers"
            )
        }

        override fun onChats() {
            Timber.d("-> open chats here")
            Navigator.ActivityNavigator.navigate(
                this@ChatsActivity,
                ChatsScreens.chats(),
                "ChatsActivity -> ActivityNavigator -> onStickers"
            )
        }
    }, ChatsDefaults.startTab)

    /**
     * Subscribes to the view model's permission, finish, dialog and call events.
     */
    private fun observeViewModel() {
        // Permission, finish and dialog events go through EventObserver, while call events use a
        // plain observer that skips null values.
        viewModel.permissionRequests().observe(this, EventObserver { permission ->
            permissionRequest.launch(arrayOf(permission))
        })
        viewModel.finishEvents().observe(this, EventObserver {
            finish()
        })
        // Every dialog result goes to onDialogResult, where only ALERT leads anywhere.
        viewModel.dialogEvents().observe(this, EventObserver { dialogData ->
            showDialog(dialogData, this, dialogCallback = object : DialogCallback {
                override fun onResult(it: DialogResult) {
                    onDialogResult(it)
                }
            })
        })
        viewModel.callEvents().observe(this) { call ->
            call?.let { sendCallBroadcast(callId = it.callEntity.callId) }
        }
    }

    /**
     * Returns true when the extras named a target and the view model was told to open it. The
     * first matching branch wins, so an intent carrying both CONVERSATION_ID and CALL_ID opens
     * only the conversation, and empty strings count as absent.
     */
    private fun handleIntentArgs(intent: Intent?): Boolean {
        Timber.d("-> args: intent: " + intent?.extras?.let { BundleFormatter.format(it, tag = "ChatsActivity -> isForwardsToScreen") })

        // An intent without extras ends at the final return false, even a share action, since the
        // send check sits inside this block.
        intent?.extras?.let { args ->
            val conversationId = args.getString("CONVERSATION_ID")
            val callId = args.getString("CALL_ID")
            val toOpenCallsList = args.getBoolean("OPEN_CALLS_LIST", false)

            when {
                conversationId.isNullOrEmpty().not() -> {
                    Timber.d("-> checking incoming intent args: here conversation id is ok: " +
                            conversationId + " (callId: " + callId + " toOpenCallsList: " + toOpenCallsList + ")"
                    )
                    viewModel.openConversation(conversationId = conversationId!!)
                }
                callId.isNullOrEmpty().not() -> {
                    Timber.d("-> checking incoming intent args: here callId is ok: " +
                            "" + callId + " (toOpenCallsList: " + toOpenCallsList + ")"
                    )
                    viewModel.openCall(callId = callId!!)
                }
                toOpenCallsList -> {
                    Timber.d("-> checking incoming intent args: here toOpenCallsList is true")
                    viewModel.openCallsList()
                }

                // intent is non-null here because its extras were just read.
                intent.action == Intent.ACTION_SEND || intent.action == Intent.ACTION_SEND_MULTIPLE -> {
                    viewModel.sendFiles(intent = intent)
                }
                else -> {
                    Timber.d("-> checking incoming intent args: here else case for: " +
                            BundleFormatter.format(args, tag = "isForwardsToScreen -> else case")
                    )
                    // These returns leave handleIntentArgs itself, not just the let block.
                    return false
                }
            }
            return true
        }
        Timber.d("-> incoming intent is null here")
        return false
    }

    private fun onDialogResult(result: DialogResult) {
        Timber.d("-> args: dialogResult: " + result)
        // ALERT opens the alert screen and then finishes this activity. Every other type is only
        // logged.
        when (result.type) {
            DialogType.ALERT -> {
                Navigator.ActivityNavigator.navigate(this, AlertScreens.alert(), "ChatsActivity -> onDialogResult")
                finish()
            }
            else -> Timber.w("-> implement here: " + result.type + " - now do nothing")
        }
    }

    private fun onPermissionResults(permissions: Map<String, Boolean>) {
        // Only a granted READ_CONTACTS reaches the view model. A denied READ_CONTACTS is ignored,
        // and other keys are only logged.
        permissions.forEach {
            when (it.key) {
                Manifest.permission.READ_CONTACTS -> {
                    if (it.value) viewModel.onReadContactsGranted()
                }
                else -> Timber.d("-> implement permission result: " + it.key + "/" + it.value + " here if needed")
            }
        }
    }

    /**
     * The call id is sent under the same CALL_ID key that handleIntentArgs reads.
     */
    private fun sendCallBroadcast(callId: String?) {
        launchScreen(
            screen = CallBroadcastScreens.callBroadcast(),
            tag = "ChatsActivity -> sendCallBroadcast",
            params = bundleOf("CALL_ID" to callId)
        )
    }

    /**
     * Prefers the first attached TabFragment so the tab bar switches directly. If no TabFragment
     * is attached, the index is passed to the view model instead.
     */
    private fun selectActiveTab(activeTabIndex: Int) {
        Timber.d("-> args: activeTabIndex: " + activeTabIndex)
        val tabFragment = supportFragmentManager.fragments.firstOrNull {
            it is TabFragment
        }
        (tabFragment as? TabFragment)?.selectTab(direction = activeTabIndex) ?: run {
            viewModel.selectTab(direction = activeTabIndex)
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // Paired with removeNavigator in onPause, so the presenter is set only between these two
        // callbacks.
        navigatorHolder.setNavigator(navigator)
    }

    /**
     * A component lookup that throws is logged and treated like a missing component:
     * onComponentMissing runs and false is returned. Otherwise the activity is injected and true
     * is returned.
     */
    override fun injectComponent() = try {
        ChatsComponentHolder.component()
    } catch (error: Exception) {
        Timber.e(error, "-> failed to get component: " + error.message)
        null
    }?.let { component ->
        component.inject(this)
        true
    } ?: run {
        onComponentMissing()
        false
    }

    override fun getLayoutResId(): Int {
        return ChatsLayoutIds.chats
    }

    /**
     * Passes the direction string unchanged to the view model.
     */
    override fun onDirectionChanged(direction: String) {
        viewModel.setDirection(direction)
    }

    /**
     * Takes the activity as a parameter rather than using this, so the dialog is shown for
     * whichever AppCompatActivity the caller passes.
     */
    fun showDialog(dialogData: DialogData, activity: AppCompatActivity, dialogCallback: DialogCallback) {
        dialogBehaviour.showDialogForActivity(
            dialogData = dialogData,
            activity = activity,
            dialogCallback = dialogCallback
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("-> args: requestCode: " + requestCode + " resultCode: " + resultCode + "\\n\" +\n" +
                "                \"data: " + data?.extras?.let { BundleFormatter.format(it, tag = "onActivityResult") }
        )
        // Results for these two request codes go to the first attached fragment of the matching
        // type, and nothing happens if none is attached. All other codes are ignored.
        when (requestCode) {
            10129 -> {
                val chatsListFragment = supportFragmentManager.fragments.firstOrNull {
                    it is ChatsListFragment
                }
                val f = (chatsListFragment as? ChatsListFragment)
                f?.let { it.onActivityResult(requestCode, resultCode, data) }
            }
            15766 -> {
                val balanceFragment = supportFragmentManager.fragments.firstOrNull {
                    it is BalanceFragment
                }
                val f = (balanceFragment as? BalanceFragment)
                f?.let { it.onActivityResult(requestCode, resultCode, data) }
            }
            else -> return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("-> args: savedInstanceState: " + savedInstanceState + "\n" + "hash: " + this)
        // Returning before observeViewModel avoids touching viewModel, whose factory lambda would
        // throw on the unset lateinit.
        if (::viewModelFactory.isInitialized.not()) {
            Timber.wtf("-> onCreate viewModelFactory is not initialized")
            return
        }

        observeViewModel()
        // Runs only on a fresh start. On recreation the intent was handled already.
        when (savedInstanceState) {
            null -> {
                if (handleIntentArgs(intent)) {
                    return
                }
                // The flags are compared with ==, not masked, so flagBoth_ is true only when the
                // intent carries exactly NEW_TASK plus LAUNCHED_FROM_HISTORY and nothing else.
                val flags = intent.flags
                val flagBoth =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                val flagFromHistory_ = flags == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                val flagNewTask_ = flags == Intent.FLAG_ACTIVITY_NEW_TASK
                val flagBoth_ = flags == flagBoth
                Timber.d("-> flags: flagFromHistory: $flagFromHistory_ flagNewTask: $flagNewTask_ flagBoth: $flagBoth_")

                // A missing bundle or key yields -1. Example: active_tab=2 with flags exactly
                // NEW_TASK selects tab 2. The same extras with both flags, or no active_tab at
                // all, call loadChats instead.
                val activeTabIndex = readActiveTabArg(intent.extras)
                val loadChats = (flagBoth_.not() && activeTabIndex >= 0)
                if (loadChats) {
                    selectActiveTab(activeTabIndex)
                } else {
                    viewModel.loadChats()
                }
                // Reached on every fresh start where the intent did not name a target to open.
                viewModel.onScreenReady()
            }
            else -> {
                Timber.d("-> here activity created from saved state - do nothing")
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Timber.d("onNewIntent() called with: intent: " + intent?.extras?.let { BundleFormatter.format(it, tag = "ChatsActivity -> onNewIntent") })

        // Runs before the intent is inspected, so it happens even when handleIntentArgs opens a
        // target.
        viewModel.onScreenReady()
        if (handleIntentArgs(intent)) {
            return
        }

        when {
            // With no fragments attached there is no tab to switch, so chats are loaded instead.
            supportFragmentManager.fragments.size == 0 -> {
                viewModel.loadChats()
            }
            else -> {
                val params = intent?.extras

                if (params != null) {
                    val direction = params.getString("direction", "")
                    when {
                        // Only a direction equal to the chats screen switches tabs. Here
                        // readActiveTab replaces a missing or negative active_tab with
                        // ScreenTabsLogic.defaultTabIndex, so this branch always selects a tab.
                        direction == ChatsScreens.chats() -> {
                            val activeTabIndex = readActiveTab(args = params)
                            selectActiveTab(activeTabIndex)
                        }
                        else -> Timber.d("-> implement " + direction + " here if needed")
                    }
                } else {
                    Timber.d("-> extras null here - do nothing")
                }
            }
        }
    }

    override fun onPause() {
        Timber.d("-> isFinishing state: " + isFinishing)
        // Removed before calling super.onPause, which undoes the setNavigator from
        // onResumeFragments.
        navigatorHolder.removeNavigator()
        super.onPause()
    }

    private fun readActiveTab(args: Bundle): Int {
        var activeTabIndex = args.getInt("active_tab", -1)
        if (activeTabIndex < 0) {
            Timber.d("-> incorrect tab index here - use default")
            activeTabIndex = ScreenTabsLogic.defaultTabIndex
        }
        return activeTabIndex
    }

    /**
     * Keeps -1 for a missing bundle or key, so onCreate can tell "no tab requested" apart from a
     * real index, unlike readActiveTab, which substitutes the default.
     */
    private fun readActiveTabArg(args: Bundle?): Int {
        return args?.getInt("active_tab", -1) ?: -1
    }
}
