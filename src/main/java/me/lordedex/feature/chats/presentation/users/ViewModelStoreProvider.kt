/*
 * Resolves the ViewModelStore lazily: each call runs the owner producer again and reads the
 * viewModelStore of whatever owner it returns.
 */
package me.lordedex.feature.chats.presentation.users

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
