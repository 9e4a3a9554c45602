/*
 * Routes navigation requests for one activity through app-local broadcasts with the "navigation"
 * action. A sender puts a direction and an origin label into the intent. The activity's receiver
 * is registered only between ON_START and ON_STOP, and it hands non-blank directions to
 * onNavigationBroadcast. Construction attaches the object to the activity lifecycle, and
 * ON_DESTROY detaches it.
 */
package me.lordedex.core.utils.routing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import logging.Logger
import me.lordedex.core.utils.ui.base.BaseActivity
import navigation.Destinations
import navigation.NavigationBroadcastSender

class BaseActivityNavigationImpl(
    private val baseActivity: BaseActivity
) : NavigationBroadcastSender, LifecycleObserver {

    /**
     * A single receiver instance is kept so that the object registered on start is the same one
     * unregistered on stop.
     */
    private val receiver = NavigationReceiver(baseActivity)

    init {
        // If this runs after the activity has already started, the lifecycle replays the missed
        // events, so the receiver still gets registered.
        baseActivity.lifecycle.addObserver(this)
    }

    private fun registerReceiver() {
        LocalBroadcastManager.getInstance(baseActivity.applicationContext)
            .registerReceiver(receiver, IntentFilter("navigation"))
    }

    private fun unregisterReceiver() {
        LocalBroadcastManager.getInstance(baseActivity.applicationContext)
            .unregisterReceiver(receiver)
    }

    fun openMainActivity() {
        Logger.info("-> ")
        // The broadcast stays inside the app. While this activity is started, its own receiver
        // gets the broadcast too.
        sendNavigationBroadcast(Destinations.Main.get(), "startMainActivity")
    }

    fun logout() {
        Logger.info("-> ")
        sendNavigationBroadcast(Destinations.Logout.get(), "DebugDrawer -> Logout")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onActivityDestroy() {
        baseActivity.lifecycle.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onActivityStart() {
        registerReceiver()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onActivityStop() {
        unregisterReceiver()
    }

    /**
     * Bundle extras are copied only when the bundle is non-empty. Because they are added last, any
     * "direction" or "from" keys in the bundle replace the values set above.
     */
    override fun sendNavigationBroadcast(direction: String, from: String, bundle: Bundle) {
        LocalBroadcastManager.getInstance(baseActivity.applicationContext).sendBroadcast(
            Intent("navigation").apply {
                putExtra("direction", direction)
                putExtra("from", from)
                if (!bundle.isEmpty) {
                    putExtras(bundle)
                }
            }
        )
    }

    private class NavigationReceiver(
        private val activity: BaseActivity
    ) : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val direction = intent.getStringExtra("direction")
            // Intents with a missing, empty or whitespace-only direction are ignored.
            if (direction.isNullOrBlank()) {
                return
            }

            activity.onNavigationBroadcast(direction)
        }
    }

}
