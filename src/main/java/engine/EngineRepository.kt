package engine

import com.zalrebex.pinngleme.LordedexMeEngine
import javax.inject.Inject
import kotlinx.coroutines.delay
import version.VersionInfoInteractor

/**
 * The engine's state as the screens wait on it.
 */
class EngineRepository @Inject constructor(private val versionInfoInteractor: VersionInfoInteractor) {

    /** Returns once the engine has started. */
    suspend fun awaitInit() {
        while (LordedexMeEngine.getInstance()?.isStarted != true) {
            delay(POLL_MILLIS)
        }
    }

    /** The engine ships inside the app, so it carries the app's version. */
    fun versionName(): String = versionInfoInteractor.getVersionInfo().versionName

    private companion object {
        const val POLL_MILLIS = 100L
    }
}
