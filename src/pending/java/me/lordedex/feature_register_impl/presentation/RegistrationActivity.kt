/*
 * Hosts the registration flow. The activity gets its view model factory and navigator holder
 * injected from the registration component. On first creation it reads the intent to either start
 * or finish registration through the view model. Finish events from the view model close the
 * activity, while the navigator's finish callback first routes to the chats screen. The navigator
 * is handed to the injected holder in bindNavigator, and the holder's b() is called on every
 * pause.
 */
package me.lordedex.feature_register_impl.presentation

import android.content.Intent
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import h.f.a.a.h_2
import h.f.a.a.i_2
import javax.inject.Inject
import me.lordedex.core_utils.ViewModelLazyFactory
import me.lordedex.core_utils.arch.EventObserver
import me.lordedex.core_utils.routing.ActivityNavigator
import me.lordedex.core_utils.routing.screens.ChatsScreens
import me.lordedex.core_utils.routing.screens.RoutingDirections
import me.lordedex.core_utils.ui.base.BaseActivity
import me.lordedex.feature_register_impl.R
import me.lordedex.feature_register_impl.di.RegistrationComponentHolder
import me.lordedex.feature_register_impl.navigation.RegistrationNavigator
import me.lordedex.feature_register_impl.navigation.RegistrationNavigatorCallback

internal class RegistrationActivity : BaseActivity() {

  @Inject
  lateinit var viewModelFactory: ViewModelProvider.Factory
  @Inject
  lateinit var navigatorHolder: i_2

  /**
   * The factory lambda reads the lateinit viewModelFactory, so touching the view model before
   * injection throws.
   */
  private val viewModel: RegistrationViewModel by ViewModelLazy(
    RegistrationViewModel::class,
    RegistrationActivityStoreProvider(this@RegistrationActivity)
  ) { viewModelFactory }

  private val navigator: h_2 by ViewModelLazyFactory.createLazy {
    RegistrationNavigator(this, object : RegistrationNavigatorCallback {
      override fun onFinish() {
        // The chats screen is requested before this activity calls finish().
        navigateOnFinish()
        finish()
      }
    }, R.id.container)
  }

  private fun processIntent() {
    val intent = this@RegistrationActivity.intent
    if (isFinishRequested(intent)) {
      viewModel.finishRegistration()
    } else {
      viewModel.startRegistration()
    }
  }

  private fun observeFinishEvents() {
    viewModel.finishEvents().observe(this, EventObserver {
      finish()
    })
  }

  /**
   * Missing extras and a missing key both yield false, so a plain launch starts registration; only
   * ScreenFinishRegister set to true finishes it.
   */
  private fun isFinishRequested(intent: Intent): Boolean =
    intent.extras?.getBoolean("ScreenFinishRegister", false) ?: false

  private fun navigateOnFinish() {
    q.a.a.a("-> ")
    ActivityNavigator.navigate(
      this@RegistrationActivity,
      ChatsScreens.get(),
      "RegistrationActivity -> RegisterNavigator -> onFinish"
    )
  }

  override fun bindNavigator() {
    super.bindNavigator()
    navigatorHolder.a(navigator)
  }

  override fun tryInjectComponent(): Boolean {
    // A lookup that throws is logged and handled like an absent component. True is returned only
    // after injection; the other paths finish the activity and return false.
    val component = try {
      RegistrationComponentHolder.get()
    } catch (e: Exception) {
      q.a.a.m(e, "-> failed to get component: ${e.message}")
      null
    }
    if (component != null) {
      component.inject(this)
      return true
    } else if (this != null) {
      q.a.a.n("-> context here")
      restartApp()
      finish()
    } else {
      q.a.a.n("-> no context here")
      finish()
    }
    return false
  }

  @LayoutRes
  override fun layoutRes(): Int = R.layout.activity_registration

  override fun onDirection(direction: String) {
    // Directions equal to RoutingDirections.get() are ignored, and any other is passed to the view
    // model.
    if (direction != RoutingDirections.get()) {
      q.a.a.a("-> args: data: $direction\nhash: $this")
      viewModel.navigateTo(direction)
    }
  }

  override fun onCreate(state: Bundle?) {
    super.onCreate(state)
    observeFinishEvents()
    // A non-null state means the activity is being recreated and the view model kept in the store
    // survives, so the intent is processed only once.
    if (state == null) {
      processIntent()
    }
  }

  override fun onPause() {
    navigatorHolder.b()
    super.onPause()
  }

}
