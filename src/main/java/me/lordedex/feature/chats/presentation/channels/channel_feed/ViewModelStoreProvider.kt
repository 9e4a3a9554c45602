/*
 * Calls the owner producer afresh on each request and returns that owner's view model store, so
 * the owner is only looked up when needed.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
