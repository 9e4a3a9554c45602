package xmpp

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import me.lordedex.core.utils.ui.base.BaseViewModel

/**
 * A view model of a screen that sends through the engine (given its sign-in status): its
 * navigation commands reach the screen once each, in order.
 */
abstract class XmppViewModel<N : BaseViewModel.NavigationCommand>(
    @Suppress("UNUSED_PARAMETER") xmppStatusProvider: XmppStatusProvider,
) : ViewModel() {

    private val navigationChannel = Channel<N>(Channel.UNLIMITED)

    val navigation: Flow<N> = navigationChannel.receiveAsFlow()

    protected fun sendNavigation(command: N) {
        viewModelScope.launch { navigationChannel.send(command) }
    }
}
