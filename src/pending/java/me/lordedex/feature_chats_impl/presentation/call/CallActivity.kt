/*
 * Hosts a call screen that shows over the lock screen and swaps in a fragment for each navigation
 * event from CallViewModel. onCreate reads the CALL_ID extra before observeViewModel hands it to
 * the view model, and each fragment gets the same id as an argument. A new intent with a different
 * id releases the current call and binds the view model to the new one. Directions send the user
 * to ChatsActivity and finish this one, and the call is released in onPause only when the activity
 * is finishing.
 */
package me.lordedex.feature_chats_impl.presentation.call

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import lib.app.chats.ChatsLayoutIds
import lib.app.chats.ChatsViewIds
import lib.app.chats.di.ChatsComponentHolder
import lib.app.utils.BundleFormatter
import me.lordedex.core_utils.arch.EventObserver
import me.lordedex.core_utils.arch.permissions.UsingPermissionsRequest
import me.lordedex.core_utils.data.models.db.call.Call
import me.lordedex.core_utils.routing.directions.CallsListDirection
import me.lordedex.core_utils.routing.directions.ChatsDirection
import me.lordedex.core_utils.ui.base.BaseActivity
import me.lordedex.feature_chats_impl.presentation.ChatsActivity
import me.lordedex.feature_chats_impl.presentation.call.busy.BusyFragment
import me.lordedex.feature_chats_impl.presentation.call.failed.FailedFragment
import me.lordedex.feature_chats_impl.presentation.call.active.CallFragment
import me.lordedex.feature_chats_impl.presentation.call.incoming.IncomingCallFragment
import me.lordedex.feature_chats_impl.presentation.call.credit.NotEnoughCreditFragment
import java.util.Locale
import javax.inject.Inject

class CallActivity : BaseActivity(), UsingPermissionsRequest {

    /**
     * Null when the intent has no CALL_ID extra; the view model and every fragment receive this
     * value as it stands.
     */
    private var callId:String? = null

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Created on first read in the activity's ViewModelStore with the injected factory; reading it
     * before inject() has set viewModelFactory throws, since the lambda returns that lateinit
     * field.
     */
    private val viewModel: CallViewModel by ViewModelLazy(
        CallViewModel::class,
        ViewModelStoreSupplier(this),
        { viewModelFactory }
    )

    /**
     * Registered in a field initializer, before the activity starts, as the result API requires;
     * every result goes to the shared PermissionResultCallback.
     */
    override val permissionRequest: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            PermissionResultCallback.instance
        )

    /**
     * Kept as a field so onNewIntent can remove this exact observer; null values are ignored.
     */
    private val callObserver = Observer<Call>{ call: Call? ->
        if (call != null) {
            viewModel.onCallChanged(call)
        }
    }

    private fun observeViewModel() {
        viewModel.apply {
            setCallId(this@CallActivity.callId)
            callData()
                .observe(this@CallActivity, callObserver)

            // Each event requests one permission, wrapped in a single-element array for the
            // multiple-permissions contract.
            permissionRequests()
                .observe(
                    this@CallActivity,
                    EventObserver { permissionString: String ->
                        this@CallActivity.permissionRequest.launch(arrayOf(permissionString))
                    }
                )

            navigationEvents().observe(this@CallActivity, EventObserver { event: CallViewModel.CallNavigationEvent ->
                q.a.a.f("-> initModel navigation event $event")
                when(event) {
                    CallViewModel.CallNavigationEvent.CALL -> showFragment(CallFragment())
                    CallViewModel.CallNavigationEvent.INCOMING -> showFragment(IncomingCallFragment())
                    CallViewModel.CallNavigationEvent.FAILED -> showFragment(FailedFragment())
                    CallViewModel.CallNavigationEvent.NOT_ENOUGH_CREDIT -> showFragment(NotEnoughCreditFragment())
                    CallViewModel.CallNavigationEvent.BUSY -> showFragment(BusyFragment())
                    else -> {}
                }
            })
        }
    }

    /**
     * Replaces whatever fragment is in the call container, so one call screen shows at a time; the
     * fragment manager applies the commit asynchronously.
     */
    private fun showFragment(fragment: ScreenFragment) {
        fragment.arguments = bundleOf(
            "CALL_ID" to callId
        )

        val tag = fragment.screenTag()
        supportFragmentManager.beginTransaction()
            .replace(ChatsViewIds.callFragmentContainer, fragment, tag)
            .commit()
    }

    // Shows the call over the lock screen and turns the screen on
    private fun showOverLockscreen() {
        // API 27 and newer use the activity methods and ask the keyguard to dismiss, which prompts
        // the user if it is secure; older versions set window flags, which also keep the screen
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
    }

    private fun openChatsWithCallsList() {
        val intent = Intent(this, ChatsActivity::class.java)
        intent.putExtras(
            bundleOf("OPEN_CALLS_LIST" to true)
        )
        startActivity(intent)
    }

    /**
     * Starts ChatsActivity with OPEN_CALLS_LIST set, then finishes, so this screen leaves the back
     * stack.
     */
    private fun returnToCallsList() {
        q.a.a.a("-> ")
        openChatsWithCallsList()
        finish()
    }

    private fun openChats() {
        val intent = Intent(this, ChatsActivity::class.java)
        startActivity(intent)
    }

    /**
     * Same as returnToCallsList, without the extra.
     */
    private fun returnToChats() {
        q.a.a.a("-> ")
        openChats()
        finish()
    }

    override fun inject(): Boolean  {
        val component =
            try {
                ChatsComponentHolder.get()
            } catch (e: Exception) {
                q.a.a.m(e,"-> failed to get component: ${e.message}")
                null
            }

        // Without a component, onComponentUnavailable() is called and false is returned, leaving
        // viewModelFactory unset.
        return if (component == null) {
            if (this != null) {
                onComponentUnavailable()
            } else {
                q.a.a.n("-> no context here")
                finish() //we should not be here
            }
            false
        } else {
            component.inject(this)
            true
        }
    }

    override fun getLayoutResId(): Int {
        return ChatsLayoutIds.CALL_ACTIVITY
    }

    override fun onDirection(direction: String) {
        q.a.a.a("-> hash: $this args: data: $direction")
        // Locale.US keeps the uppercasing independent of device language, so a match needs
        // routeName() values in upper case; unknown directions are ignored.
        when(val upperDirection = direction.uppercase(Locale.US)) {
            ChatsDirection.routeName() -> returnToChats()
            CallsListDirection.routeName() -> returnToCallsList()
            else -> {
                q.a.a.a("-> implement here direction: $upperDirection if needed")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showOverLockscreen()

        val bundle = intent.extras
        callId = bundle?.getString("CALL_ID")

        // Must follow reading callId, since observeViewModel passes it to setCallId.
        observeViewModel()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        q.a.a.a("onNewIntent() called with: intent: ${intent?.extras?.let { BundleFormatter.format(it, "CallActivity -> onNewIntent") }}")

        intent?.apply {
            extras?.apply {
                getString("CALL_ID")?.let { incomingCallId ->
                    q.a.a.a("-> incoming call id: $incomingCallId existing: $callId")
                    // A repeated intent with the same id leaves the screen untouched.
                    if (incomingCallId != callId) {
                        //update call
                        viewModel.releaseCall()
                        callId = incomingCallId
                        // A recreated activity reads the call id from this intent in onCreate.
                        setIntent(intent)
                        // Removed and added again after setCallId, so LiveData treats it as a new
                        // observer and delivers the current call value once it is active.
                        viewModel.callData().removeObserver(callObserver)
                        observeViewModel()
                    } else {
                        q.a.a.a("-> incoming call id equals stored - do nothing")
                    }
                }
            }
        }

    }

    override fun onPause() {
        q.a.a.a("-> isFinishing state: $isFinishing")
        // A pause that is not a finish leaves the call in the view model; only a finishing
        // activity releases it, before super.onPause().
        if (isFinishing) {
            viewModel.releaseCall()
        }
        super.onPause()
    }

}
