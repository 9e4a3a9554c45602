/*
 * Hosts the call screens in one activity whose navigation graph picks its first screen from the
 * CALL_STATUS extra, then moves between screens as later intents arrive with a changed status.
 * onCreate inflates the layout, builds the graph through setupNavigation and lets the window show
 * over the lock screen. Intents delivered to the running instance go through onNewIntent into
 * processIntent2. Both paths write lastCallStatus, so a status that was already handled does not
 * navigate again. The companion builders create launch intents that carry these extras with task
 * flags set.
 */
package me.lordedex.feature.chats.presentation.call

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavArgument
import androidx.navigation.NavController
import androidx.navigation.NavType
import androidx.navigation.fragment.NavHostFragment
import callstate.CallState
import dagger.hilt.android.AndroidEntryPoint
import databinding.CallActivityBinding
import logging.Logger
import me.lordedex.core.utils.data.models.adapter.call.CallStatus
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.ui.base.BaseActivity
import me.lordedex.feature.chats.presentation.call.call_fragment.CallFragment
import utils.ViewExtensionsKt as BundleUtils

@AndroidEntryPoint
class CallActivity : BaseActivity() {

    private lateinit var binding: CallActivityBinding
    /**
     * The last CALL_STATUS handled. It stays null until setupNavigation reads the extras, and
     * processIntent2 compares against it to drop a repeated status.
     */
    private var lastCallStatus: Int? = null

    /**
     * Evaluated from the activity's current intent on every access, so it is null when that intent
     * has no extras or no CALL_ID_BETA string.
     */
    private val callId: String?
        get() {
            return intent.extras?.getString("CALL_ID_BETA")
        }

    /**
     * Assigned at the end of setupNavigation during onCreate; processIntent2 navigates through it,
     * so it must be initialized by then.
     */
    lateinit var navController: NavController

    // Nullable string argument "callId" that defaults to the call id from the intent
    private fun buildNavOptions(): NavArgument = NavArgument.Builder()
        .setType(NavType.StringType)
        .setIsNullable(true)
        .setDefaultValue(callId)
        .build()

    /**
     * Returns the first visible child of the nav host, which is the screen now shown, or null if
     * the host or its children are absent; used to avoid stacking a second CallFragment.
     */
    private fun findCallFragment(): Fragment? {
        val navHost = supportFragmentManager.findFragmentById(R.id.callNavHostFragment)
        return navHost?.childFragmentManager?.fragments?.firstOrNull { it.isVisible }
    }

    private fun setupNavigation() {
        val navHost = supportFragmentManager.findFragmentById(R.id.callNavHostFragment) as NavHostFragment
        val ctrl = navHost.navController
        val graph = ctrl.navInflater.inflate(R.navigation.nav_call)

        // Without extras the start screen is the incoming one. getInt yields 0 when CALL_STATUS is
        // missing, so that case acts like the CallStatus whose ordinal is 0. Example: CALL_STATUS
        // = CallStatus.FAILED.ordinal starts at failedCallFragment and stores that value in
        // lastCallStatus.
        val initialDest = intent?.extras?.let { bundle ->
            val callStatus = bundle.getInt("CALL_STATUS")
            lastCallStatus = callStatus
            when {
                // In-call and outgoing start on callFragment unless a CallFragment is already
                // visible, in which case the incoming screen is used.
                callStatus == CallStatus.IN_CALL.ordinal || callStatus == CallStatus.OUTGOING.ordinal ->
                    if (findCallFragment() is CallFragment) R.id.incomingCallFragment else R.id.callFragment
                callStatus == CallStatus.FAILED.ordinal || callStatus == CallStatus.BUSY.ordinal ->
                    R.id.failedCallFragment
                callStatus == CallStatus.NOT_ENOUGH_CREDIT.ordinal ->
                    R.id.notEnoughCreditFragment
                else -> R.id.incomingCallFragment
            }
        } ?: R.id.incomingCallFragment

        // Start destination and the callId argument are set before the graph is assigned, because
        // assigning it navigates straight to the start destination.
        graph.setStartDestination(initialDest)
        graph.addArgument("callId", buildNavOptions())
        ctrl.graph = graph

        navController = ctrl
    }

    /**
     * Handles extras of a later intent. It does nothing without a CALL_ID_BETA string or when the
     * status equals lastCallStatus; otherwise it stores the status and navigates to the matching
     * screen with callId as argument. Example: stored INCOMING, new IN_CALL with no visible
     * CallFragment leads to callFragment, and a second IN_CALL intent stops at the duplicate
     * check.
     */
    private fun processIntent2(bundle: Bundle) {
        val formattedBundle = BundleUtils.toLogString(bundle, "workWithIncomingIntent")
        Logger.info("CallActivity >> processIntent() -> hash: $this: bundle: $formattedBundle")

        bundle.getString("CALL_ID_BETA")?.let { callId ->
            val args = bundleOf("callId" to callId)
            val callStatus = bundle.getInt("CALL_STATUS")

            // This return sits inside the inline let, so it leaves processIntent2 entirely and the
            // stored status is left unchanged.
            if (lastCallStatus == callStatus) return

            lastCallStatus = callStatus
            Logger.debug("-> here working with call state: $callStatus")

            val destId = when {
                callStatus == CallStatus.INCOMING.ordinal ->
                    R.id.incomingCallFragment
                callStatus == CallStatus.NOT_ENOUGH_CREDIT.ordinal ->
                    R.id.notEnoughCreditFragment
                // A null destination keeps the visible CallFragment instead of pushing another
                // copy.
                callStatus == CallStatus.IN_CALL.ordinal || callStatus == CallStatus.OUTGOING.ordinal ->
                    if (findCallFragment() is CallFragment) null else R.id.callFragment
                callStatus == CallStatus.FAILED.ordinal || callStatus == CallStatus.BUSY.ordinal ->
                    R.id.failedCallFragment
                else -> null
            }

            // With no destination the back stack is left as is. The status is already stored, so
            // the same status arriving again will also not navigate.
            destId?.let { navController.navigate(destId, args) }
        }
    }

    /**
     * From API 27 the activity methods are used and the keyguard is asked to dismiss. Older
     * versions set the matching window flags, including keep-screen-on, which the newer branch
     * does not set.
     */
    private fun showOverLockScreen() {
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val km = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
            km.requestDismissKeyguard(this, null)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            )
        }
    }

    /**
     * setupNavigation must come after setContentView, since it looks up the nav host fragment in
     * the inflated layout.
     */
    override fun onCreate(bundle: Bundle?) {
        Logger.debug("CallActivity >> onCreate()")
        super.onCreate(bundle)

        binding = CallActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupNavigation()
        showOverLockScreen()

        Logger.debug("CallActivity callId=$callId >> onCreate(savedInstanceState=$bundle)")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.debug("CallActivity callId=$callId >> onDestroy()")
    }

    override fun onNavigationBroadcast(direction: String) {
        Logger.debug("-> hash: $this args: data: $direction")
    }

    /**
     * Extras of a later intent are logged and passed to processIntent2; an intent without extras
     * is only logged.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val extras = intent.extras
        val formatted = extras?.let {
            BundleUtils.toLogString(it, "CallActivity -> onNewIntent")
        }
        Logger.debug("CallActivity >> onNewIntent() called with: intent: $formatted")
        extras?.let { processIntent2(it) }
    }

    override fun onPause() {
        super.onPause()
        Logger.debug("CallActivity callId=$callId >> onPause()")
    }

    override fun onResume() {
        super.onResume()
        Logger.debug("CallActivity callId=$callId >> onResume()")
    }

    override fun onStop() {
        super.onStop()
        Logger.debug("CallActivity callId=$callId >> onStop()")
    }

    lateinit var helper: CallState

    private val viewModel: CallActivityViewModel by viewModels()

    companion object {

        // Copies the given bundle as extras. CallActivity reads CALL_ID_BETA and CALL_STATUS from
        // it to choose a screen.
        fun createIntent(context: Context, bundle: Bundle): Intent =
            Intent(context, CallActivity::class.java)
                .apply {
                    putExtras(bundle)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                }

        // Builds the incoming-call intent. The id goes under both CALL_ID and CALL_ID_BETA, and
        // CallActivity itself reads only CALL_ID_BETA.
        fun createIncomingIntent(context: Context, callId: String): Intent =
            Intent(context, CallActivity::class.java)
                .apply {
                    putExtra("CALL_ID", callId)
                    putExtra("CALL_ID_BETA", callId)
                    putExtra("CALL_STATUS", CallStatus.INCOMING.ordinal)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                }

    }

}
