/*
 * Entry activity that sends launch intents carrying call, conversation or call-list extras
 * straight to navigation, and otherwise initializes the view model and observes its route events.
 * A Conversations route triggers app-service setup, which publishes this activity to
 * AppContextHolder. Injection in onCreate must come before the view model is first touched, since
 * the view model's factory is the injected field. onRestart closes the activity unless
 * logoutConsumed was cleared.
 */
package com.zalrebex.lordedex.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import com.zalrebex.lordedex.di.AppComponent
import java.lang.ref.WeakReference
import javax.inject.Inject
import me.lordedex.core_utils.arch.EventObserver
import me.lordedex.core_utils.routing.Route
import shared.modules.utils.android.context.AppContextHolder
import shared.modules.utils.extensions.toLogString

class MainLordedexActivity : BaseActivity() {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Created lazily on first access, so viewModelFactory must already be injected; touching
     * viewModel before the AppComponent injection in onCreate fails on the uninitialized lateinit.
     */
    private val viewModel: MainLordedexViewModel by viewModels { viewModelFactory }
    /**
     * Starts true, so a restart finishes the activity unless this flag was cleared; onRestart sets
     * it back to true, so only one restart is let through.
     */
    private var logoutConsumed = true

    private fun initViewModel() {
        viewModel.initialize()
    }

    private fun observeRouteEvents() {
        viewModel
            .routeEvents()
            .observe(this, EventObserver { route: Route ->
                if (route == Route.Conversations)
                    initAppServices()
                else
                q.a.a.a("-> implement here route: ${route.destination()} if needed")
            })
    }

    /**
     * Checks extras in a fixed order: CALL_ID, then CONVERSATION_ID, then OPEN_CALLS_LIST. For
     * example, extras holding both CALL_ID "7" and CONVERSATION_ID "9" only start the call.
     * Returns true when a navigation was started, which makes callers skip view-model setup; no
     * extras, or none of these keys, gives false.
     */
    private fun handleLaunchIntent(intent: Intent): Boolean {
        intent.extras?.let {
            val callID = it.getString("CALL_ID")
            if (callID != null) {
                startCallActivity(callID)
                return true
            }

            val conversationID = it.getString("CONVERSATION_ID")
            if (conversationID != null) {
                openConversation(conversationID, false)
                return true
            }

            if (it.getBoolean("OPEN_CALLS_LIST", false)) {
                openConversation(null, true)
                return true
            }
        }
        return false
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        f.s.a.l(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppComponent.get().inject(this)
        q.a.a.a("-> args: savedInstanceState: $savedInstanceState $this")

        val intent = intent

        if (handleLaunchIntent(intent))
            return

        initViewModel()
        observeRouteEvents()

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        q.a.a.a("onNewIntent() called with: intent: ${intent.extras?.toLogString("MainLordedexMeActivity -> onNewIntent")}")

        if (handleLaunchIntent(intent))
            return
        initViewModel()
    }

    override fun onRestart() {
        q.a.a.a("onRestart() called logoutConsumed: %s", logoutConsumed)
        super.onRestart()

        if (logoutConsumed) {
            finish()
        } else {
            logoutConsumed = true
        }
    }

    private fun initAppServices() {
        // Held weakly so the holder does not keep a finished activity from being garbage
        // collected.
        AppContextHolder.setCurrentActivity(WeakReference(this))
        viewModel.onAppServicesInitialized()
    }

    private fun startCallActivity(callID: String) {
        viewModel.navigate(route = Route.Call.destination(),
            args = f.h.j.a.a("CALL_ID" to callID, "debug" to "MainLordedexMeActivity -> startCallActivity")
        )
    }

    private fun openConversation(conversationID: String?, openCallList: Boolean) {
        q.a.a.a("-> args: conversationId: $conversationID, openCallList: $openCallList")
        if (openCallList)
            viewModel.navigate(route = Route.CallsList.destination(), f.h.j.a.a("OPEN_CALLS_LIST" to openCallList))
        else
            viewModel.navigate(route = Route.Conversations.destination(), f.h.j.a.a("CONVERSATION_ID" to conversationID))
    }
}
