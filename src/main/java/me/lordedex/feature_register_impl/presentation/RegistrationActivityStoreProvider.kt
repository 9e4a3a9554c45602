package me.lordedex.feature_register_impl.presentation

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/** Supplies the activity's [ViewModelStore] to the view model lazy. */
class RegistrationActivityStoreProvider(
  private val activity: ComponentActivity
) : Function0<ViewModelStore> {
  /**
   * Reads viewModelStore on each call, so the store is taken only when the lazy asks for it.
   */
  override fun invoke(): ViewModelStore = activity.viewModelStore
}
