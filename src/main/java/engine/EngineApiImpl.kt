package engine

import base.XmppStatusProvider
import com.zalrebex.lordedex.Engine
import logging.Logger
import startup.PinngleStarter
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EngineApiImpl @Inject constructor(private val pinngleStarter: PinngleStarter) : EngineApi, XmppStatusProvider {

    override fun start() {
        pinngleStarter.start()
    }

    override fun onAppBackground() {
        Logger.debug("-> background")
        Engine.getInstance().setBackGroundMode(true)
    }

    override fun onAppForeground() {
        Logger.debug("-> foreground")
        Engine.getInstance().setBackGroundMode(false)
    }
}
