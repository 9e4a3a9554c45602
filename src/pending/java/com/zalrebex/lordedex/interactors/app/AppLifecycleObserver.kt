/*
 * Once registered with ProcessLifecycleOwner, forwards process-wide foreground and background
 * transitions to engineApi. engineApi must be assigned before registerLifecycleObserver is called,
 * because ON_START can arrive right after registration.
 */
package com.zalrebex.lordedex.interactors.app

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.zalrebex.lordedex.domain.appmanager.AppManager
import shared.modules.engine.api.EngineApi

class AppLifecycleObserver : LifecycleObserver {

    lateinit var engineApi: EngineApi
    lateinit var appManager: AppManager

    fun registerLifecycleObserver() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        engineApi.onAppBackground()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        engineApi.onAppForeground()
    }
}
