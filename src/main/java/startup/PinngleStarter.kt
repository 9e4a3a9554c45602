package startup

import com.zalrebex.lordedex.Engine
import logging.Logger
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Starts the engine once per process.
 */
@Singleton
class PinngleStarter @Inject constructor() {

    private var started = false

    fun start() {
        if (started) return
        started = true
        Logger.debug("-> start")
        Engine.getInstance().start()
    }
}
