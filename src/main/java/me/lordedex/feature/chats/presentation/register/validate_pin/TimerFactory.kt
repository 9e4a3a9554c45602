package me.lordedex.feature.chats.presentation.register.validate_pin

import javax.inject.Inject
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Countdowns: the time left, once a second, from target down to zero.
 */
class TimerFactory @Inject constructor() {

    fun start(target: Duration): Flow<Duration> = flow {
        var left = target
        while (left > Duration.ZERO) {
            emit(left)
            delay(1.seconds)
            left -= 1.seconds
        }
        emit(Duration.ZERO)
    }
}
