package initialization

import android.content.Context
import androidx.work.WorkManager
import com.zalrebex.lordedex.Engine
import logging.Logger

/**
 * First step of the start: readies the libraries the engine runs on.
 */
object LibraryInitializer {

    fun initialize(context: Context) {
        Logger.debug("-> initialize libraries for ${context.packageName}")
        WorkManager.getInstance(context)
        (Engine.getInstance() as Engine).init(context.assets)
    }
}
