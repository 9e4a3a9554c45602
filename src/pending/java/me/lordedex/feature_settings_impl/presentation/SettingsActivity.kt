/*
 * Shows the settings screen. Dependencies are injected from the settings component, and settings
 * are loaded through the view model on a fresh start and again on each new intent. The navigator
 * is built when the activity is constructed. Its back callback sends the user to the chats screen
 * on the More tab before finishing. Incoming intent extras are only logged, the navigator is
 * handed to the injected holder in bindNavigator, and the holder's b() is called on every pause.
 */
package me.lordedex.feature_settings_impl.presentation

import android.content.Intent
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import h.f.a.a.h_2
import h.f.a.a.i_2
import javax.inject.Inject
import me.lordedex.core_utils.BundleFormatter
import me.lordedex.core_utils.data.models.ui.ScreenTab
import me.lordedex.core_utils.routing.screens.ChatsScreens
import me.lordedex.core_utils.routing.screens.RoutingDirections
import me.lordedex.core_utils.ui.base.BaseActivity
import me.lordedex.feature_settings_impl.R
import me.lordedex.feature_settings_impl.di.SettingsComponent
import me.lordedex.feature_settings_impl.navigation.SettingsNavigator
import me.lordedex.feature_settings_impl.navigation.SettingsNavigatorCallback

internal class SettingsActivity : BaseActivity() {

  @Inject
  lateinit var viewModelFactory: ViewModelProvider.Factory

  @Inject
  lateinit var navigatorHolder: i_2

  /**
   * The factory lambda reads the lateinit viewModelFactory, so the view model cannot be used until
   * injection has run.
   */
  private val viewModel: SettingsViewModel by ViewModelLazy(
    SettingsViewModel::class,
    SettingsActivityStoreProvider(this)
  ) { viewModelFactory }

  private val navigator: h_2 = SettingsNavigator(
    activity = this,
    callback = object : SettingsNavigatorCallback {
      override fun onBack() {
        // The active_tab extra carries ScreenTab.More.index so that the chats screen opens on that
        // tab.
        navigate(
          dir = ChatsScreens.get(),
          args = "SettingsNavigator -> onBack",
          data = bundleOf("active_tab" to ScreenTab.More.index)
        )
        finish()
      }
    },
    containerId = R.id.container
  )

  private fun logIncomingIntent(intent: Intent?): Boolean {
    var forwardToScreen = false
    q.a.a.i("isForwardsToScreen: ${BundleFormatter.formatBundle(intent?.extras)}")
    intent?.extras?.let {
      q.a.a.a(
        "-> checking incoming intent args: "
          + "here else case for: "
          + BundleFormatter.formatBundleTagged(it, "isForwardsToScreen -> else case")
      )
    }
    return forwardToScreen
  }

  override fun bindNavigator() {
    super.bindNavigator()
    navigatorHolder.a(navigator)
  }

  override fun tryInjectComponent(): Boolean {
    // An exception from the lookup is logged and handled like a missing component; only a
    // successful injection returns true.
    val component = try {
      SettingsComponent.get()
    } catch (e: Exception) {
      q.a.a.m(e, "-> failed to get component: ${e.message}")
      null
    }
    if (component != null) {
      component.inject(this)
      return true
    } else if (this != null) {
      restartApp()
      finish()
    } else {
      q.a.a.n("-> no context here")
      finish()
    }
    return false
  }

  @LayoutRes
  override fun layoutRes(): Int = R.layout.activity_settings

  override fun onDirection(direction: String) {
    // Only directions other than the chats screen and RoutingDirections.get() are logged, and
    // nothing else happens here.
    if (direction != ChatsScreens.get()
      && direction != RoutingDirections.get()
    ) {
      q.a.a.a("-> args: data: $direction")
    }
  }

  override fun onCreate(state: Bundle?) {
    super.onCreate(state)
    val forwardsToScreen = logIncomingIntent(intent = intent)
    if (forwardsToScreen) {
      return
    }
    // Loading is skipped after recreation, when state is non-null, and when finish() has already
    // been called on this activity.
    val isFreshStart = state == null && !isFinishing
    if (isFreshStart) {
      viewModel.loadSettings()
    }
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    q.a.a.i(
      "onNewIntent() called with: intent: ${intent?.extras?.let { BundleFormatter.formatBundleTagged(it, "SettingsActivity -> onNewIntent") }}"
    )
    val forwardsToScreen = logIncomingIntent(intent = intent)
    // Unlike onCreate, no saved-state check applies here, so every new intent reloads the
    // settings.
    if (!forwardsToScreen) {
      viewModel.loadSettings()
    }
  }

  override fun onPause() {
    navigatorHolder.b()
    super.onPause()
  }
}
