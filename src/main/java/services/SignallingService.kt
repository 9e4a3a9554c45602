package services

import com.zalrebex.lordedex.Engine
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import logging.Logger

/**
 * The engine's signalling connection as the push handlers wait on it.
 */
class SignallingService @Inject constructor() {

    /**
     * Runs the block once the engine has signed in to the signalling server; a connection that
     * does not come within a minute drops it.
     */
    suspend fun runWhenConnected(block: suspend () -> Unit) {
        val connected = withTimeoutOrNull(CONNECT_TIMEOUT_MILLIS) {
            while (Engine.getInstance().signallingService?.isRegistered != true) delay(POLL_MILLIS)
            true
        }
        if (connected == true) block() else Logger.warn("-> signalling not connected, dropped")
    }

    private companion object {
        const val CONNECT_TIMEOUT_MILLIS = 60_000L
        const val POLL_MILLIS = 200L
    }
}
