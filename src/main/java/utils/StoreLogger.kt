package utils

import logging.Logger
import me.lordedex.core.utils.data.models.app.AppStore

object StoreLogger {

    fun log(modes: List<AppStore>) {
        Logger.info("-> store modes: ${modes.joinToString { it.name }}")
    }
}
