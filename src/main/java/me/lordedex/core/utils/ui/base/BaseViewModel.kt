package me.lordedex.core.utils.ui.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * A view model whose one-off effects (navigation, dialogs ...) reach the screen once each, in the
 * order they were sent, even when they were sent before the screen started collecting.
 */
abstract class BaseViewModel<E> : ViewModel() {

    interface Effect

    /** A screen's way out, as its view model sends it. */
    interface NavigationCommand

    private val effectChannel = Channel<E>(Channel.UNLIMITED)

    val effects: Flow<E> = effectChannel.receiveAsFlow()

    protected fun sendEffect(effect: E) {
        viewModelScope.launch { effectChannel.send(effect) }
    }
}

/**
 * The state type of a view model that keeps its state elsewhere.
 */
sealed interface ViewState {
    object None : ViewState
}
