package base

import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.ui.base.BaseViewModel

/**
 * A view model of a screen that works over the chat connection; its actions (navigation, dialogs,
 * permission requests) reach the screen once each, in the order they were sent.
 */
abstract class XmppBaseViewModel<A>(
    protected val xmppStatusProvider: XmppStatusProvider
) : BaseViewModel<A>() {

    protected fun sendAction(action: A) = sendEffect(action)

    fun actions(): Flow<A> = effects
}
