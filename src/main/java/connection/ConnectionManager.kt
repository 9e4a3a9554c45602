package connection

import javax.inject.Inject
import startup.PinngleStarter

/**
 * The engine's connection to the servers.
 */
class ConnectionManager @Inject constructor(private val pinngleStarter: PinngleStarter) {

    /**
     * Starts the engine again for the saved account, so that it signs in (a started one stays).
     */
    fun reconnect() = pinngleStarter.start()
}
