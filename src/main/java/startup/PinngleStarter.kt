package startup

import com.zalrebex.lordedex.Engine
import logging.Logger
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Starts the engine for a saved account ("continue", which registration sets and signing out
 * clears); a started engine stays as it is (Engine.start), a stopped one starts again. Without an
 * account the engine waits for registration, and the legacy launcher, finding it not started,
 * opens the registration screens.
 */
@Singleton
class PinngleStarter @Inject constructor() {

    fun start() {
        Logger.debug("-> start")
        val engine = Engine.getInstance()
        if (engine.configurationService.getBoolean("continue", false)) {
            engine.start()
        }
    }
}
