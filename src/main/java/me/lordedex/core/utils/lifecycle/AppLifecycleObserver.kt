/*
 * Tracks whether the whole app process is in the foreground by mirroring ProcessLifecycleOwner
 * start and stop events into a StateFlow and passing each change on to the engine. No events
 * arrive until register is called.
 */
package me.lordedex.core.utils.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import engine.EngineApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import logging.Logger

class AppLifecycleObserver(private val engineApi: EngineApi) : LifecycleObserver {

    /**
     * Starts false, so collectors see background until the first ON_START arrives.
     */
    private val foreground = MutableStateFlow(false)

    fun register() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    val observeForeground: StateFlow<Boolean>
        get() = foreground.asStateFlow()

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        // tryEmit on a MutableStateFlow always succeeds, so the check holds. The flag is updated
        // before the engine is told.
        check(foreground.tryEmit(false))
        Logger.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> LIFECYCLE = ON_STOP (to BACKGROUND) <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<")
        engineApi.onAppBackground()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        check(foreground.tryEmit(true))
        Logger.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> LIFECYCLE = ON_START (to FOREGROUND) <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<")
        engineApi.onAppForeground()
    }
}
