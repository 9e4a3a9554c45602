package initialization

import android.content.Context
import logging.Logger

/**
 * First step of the start: readies the libraries the engine runs on.
 */
object LibraryInitializer {

    fun initialize(context: Context) {
        Logger.debug("-> initialize libraries for ${context.packageName}")
    }
}
