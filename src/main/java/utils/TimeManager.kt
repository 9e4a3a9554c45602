package utils

import logging.Logger
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps the difference between this device's clock and the network's.
 */
@Singleton
class TimeManager @Inject constructor() {

    suspend fun sync() {
        Logger.debug("-> sync")
    }
}
