/*
 * Returns the wrapped activity's ViewModelStore on each call, as the store function ViewModelLazy
 * expects.
 */
package me.lordedex.feature_chats_impl.presentation.call

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal  class ViewModelStoreSupplier(
    private val activity: ComponentActivity
): () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
