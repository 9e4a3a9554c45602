/*
 * Sends and receives in-app navigation requests as local broadcasts with the action "navigation".
 * sendNavigation puts direction, source and optional extras into an intent and broadcasts it. The
 * nested receiver hands any non-blank direction to the activity's handleNavigation. The receiver
 * is registered only between the activity's ON_START and ON_STOP, and the helper observes the
 * activity from construction until ON_DESTROY.
 */
package me.lordedex.core_utils.routing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import me.lordedex.core_utils.ui.base.BaseActivity

class BaseActivityNavigationImpl(private val baseActivity: BaseActivity) : Navigator,
        LifecycleObserver {

    /**
     * One receiver instance is kept so that the unregister on stop removes the same object that
     * was registered on start.
     */
    private val navigationReceiver = NavigationReceiver(baseActivity)

    /**
     * Lifecycle replays missed events to a newly added observer, so building this after the
     * activity has started still registers the receiver.
     */
    init {
        baseActivity.lifecycle.addObserver(this)
    }

    private fun registerReceiver() {
        LocalBroadcastManager
            .getInstance(baseActivity.applicationContext)
            .registerReceiver(navigationReceiver, IntentFilter("navigation"))
    }

    private fun unregisterReceiver() {
        LocalBroadcastManager
            .getInstance(baseActivity.applicationContext)
            .unregisterReceiver(navigationReceiver)
    }

    /**
     * Each navigate method logs, then passes a destination and a label naming its caller to
     * navigate.
     */
    fun navigateToMain() {
        q.a.a.a("-> ")
        navigate(Destinations.MainDestination.destination(), "startMainActivity")
    }

    fun logoutFromDebugDrawer() {
        q.a.a.a("-> ")
        navigate(Destinations.LogoutDestination.destination(), "DebugDrawer -> Logout")
    }

    fun reconnectFromDebugDrawer() {
        q.a.a.a("-> ")
        navigate(Destinations.ReconnectDestination.destination(), "DebugDrawer -> Reconnect button")
    }

    override fun sendNavigation(direction: String, from: String, bundle: Bundle) {
        val intent = Intent("navigation")
        intent.putExtra("direction", direction)
        intent.putExtra("from", from)
        // Extras are merged only when the bundle has entries. A bundle key named "direction" or
        // "from" would replace the values put above.
        if (!bundle.isEmpty) {
            intent.putExtras(bundle)
        }
        LocalBroadcastManager
            .getInstance(baseActivity.applicationContext)
            .d(intent)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onActivityDestroy() {
        baseActivity.lifecycle.removeObserver(this)
    }

    /**
     * Broadcasts sent while the activity is stopped find no registered receiver, so they are not
     * delivered to it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onActivityStart() {
        registerReceiver()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onActivityStop() {
        unregisterReceiver()
    }

    private class NavigationReceiver(private val baseActivity: BaseActivity) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val direction = intent.getStringExtra("direction")
            // A null, empty or whitespace-only direction is dropped. For example, "  " never
            // reaches handleNavigation.
            if (direction.isNullOrBlank()) return

            baseActivity.handleNavigation(direction)
        }
    }
}
