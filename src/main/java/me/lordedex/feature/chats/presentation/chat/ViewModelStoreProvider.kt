/*
 * Resolves a ViewModelStore by calling the owner producer on every invocation and returning that
 * owner's store, without caching either.
 */
package me.lordedex.feature.chats.presentation.chat

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProvider(
    private val ownerProducer: Function0<ViewModelStoreOwner>,
) : Function0<ViewModelStore> {
    override operator fun invoke(): ViewModelStore {
        return (this.ownerProducer.invoke()).viewModelStore
    }
}
