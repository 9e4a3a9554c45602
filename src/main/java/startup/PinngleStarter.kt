package startup

import com.zalrebex.lordedex.Engine
import logging.Logger
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Starts the engine; a started engine stays as it is (Engine.start), a stopped one starts again.
 */
@Singleton
class PinngleStarter @Inject constructor() {

    fun start() {
        Logger.debug("-> start")
        Engine.getInstance().start()
    }
}
