/*
 * Hosts the stickers screen. Dependencies come from the stickers component, and a progress view
 * follows the view model's loading state. A back press that leaves the fragment back stack empty
 * returns to the chats screen on the More tab. The navigator is created with the activity and
 * handed to the injected holder in bindNavigator. When the activity pauses while finishing, the
 * stickers component is released.
 */
package me.lordedex.feature_stickers_impl.presentation

import android.os.Bundle
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import h.f.a.a.h_2
import h.f.a.a.i_2
import javax.inject.Inject
import me.lordedex.core_utils.BundleFormatter
import me.lordedex.core_utils.data.models.ui.ScreenTab
import me.lordedex.core_utils.routing.screens.ChatsScreens
import me.lordedex.core_utils.ui.base.BaseActivity
import me.lordedex.feature_stickers_impl.R
import me.lordedex.feature_stickers_impl.di.StickersComponent
import me.lordedex.feature_stickers_impl.navigation.StickersNavigator

internal class StickersActivity : BaseActivity() {

  @Inject
  lateinit var viewModelFactory: ViewModelProvider.Factory
  @Inject
  lateinit var navigatorHolder: i_2

  private val viewModel: StickersViewModel by ViewModelLazy(
    StickersViewModel::class,
    StickersActivityStoreProvider(this)
  ) { viewModelFactory }

  private val navigator: h_2 = StickersNavigator(this, R.id.container)

  /**
   * This is assigned in onCreate before the loading observer is registered, because that observer
   * sets its visibility.
   */
  private lateinit var vProgress: ViewGroup

  private fun observeLoading() {
    viewModel.loadingState().observe(this, Observer<LoadingState> { state ->
      BundleFormatter.setVisible(vProgress, state.isLoading)
    })
  }

  override fun bindNavigator() {
    super.bindNavigator()
    navigatorHolder.a(navigator)
  }

  override fun tryInjectComponent(): Boolean {
    val component = try {
      StickersComponent.get()
    } catch (e: Exception) {
      q.a.a.m(e, "-> failed to get component: ${e.message}")
      null
    }
    // Only a successful injection returns true. A lookup that throws is logged and treated as
    // absent, and every other path ends in finish().
    if (component != null) {
      component.inject(this)
      return true
    } else if (this != null) {
      restartApp()
    } else {
      q.a.a.n("-> no context here")
    }
    finish()
    return false
  }

  @LayoutRes
  override fun layoutRes(): Int = R.layout.activity_stickers

  override fun onDirection(direction: String) {
    q.a.a.a("-> args: data: $direction")
  }

  override fun onBackPressed() {
    // super runs first, so the count below is read after the default back handling; a count of 0
    // opens the chats screen and finishes.
    super.onBackPressed()
    val fm = supportFragmentManager
    val count = fm.backStackEntryCount
    q.a.a.a("-> count: $count")
    if (count < 1) {
      navigate(
        dir = ChatsScreens.get(),
        args = "StickersNavigator -> onBack",
        data = bundleOf("active_tab" to ScreenTab.More.index)
      )
      finish()
    }
    // The view model is told about every back press, whether or not the branch above ran.
    viewModel.onBack()
  }

  override fun onCreate(state: Bundle?) {
    super.onCreate(state)
    vProgress = findViewById(R.id.vProgress)
    observeLoading()
  }

  override fun onPause() {
    q.a.a.a("-> isFinishing state: $isFinishing")
    navigatorHolder.b()
    // The component is released only when the activity is finishing, not on an ordinary pause. If
    // the lookup fails, the error is logged and nothing is released.
    if (isFinishing) {
      fun releaseComponent() {
        val component = try {
          StickersComponent.get()
        } catch (e: Exception) {
          q.a.a.m(e, "-> failed to get component: ${e.message}")
          null
        }
        component?.release()
      }
      releaseComponent()
    }
    super.onPause()
  }

}
