/*
 * Base activity that records the app language in onCreate and recreates itself in onStart if that
 * language has changed meanwhile. Main-screen navigation, logout and navigation broadcasts are
 * forwarded to a lazily created BaseActivityNavigationImpl, and subclasses must handle incoming
 * broadcast types.
 */
package me.lordedex.core.utils.ui.base

import android.os.Bundle
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import extensions.fastLazy
import language.LanguageManager
import logging.Logger
import me.lordedex.core.utils.routing.BaseActivityNavigationImpl
import navigation.NavigationBroadcastSender

@Keep
abstract class BaseActivity : AppCompatActivity(), NavigationBroadcastSender {

    private val baseActivityNavigation by fastLazy { BaseActivityNavigationImpl(this) }

    /**
     * Set in onCreate and read by checkChangeLanguage in onStart, which always runs after
     * onCreate, so it is initialized by then.
     */
    private lateinit var startLanguage: String

    private fun checkChangeLanguage() {
        if (startLanguage != LanguageManager.getInstance().getCurrentLanguage()) {
            Logger.debug("-> Language was changed")
            this.recreate()
        }
    }

    open fun navigateToMainActivity() {
        baseActivityNavigation.openMainActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startLanguage = LanguageManager.getInstance().getCurrentLanguage()
    }

    override fun onStart() {
        super.onStart()
        checkChangeLanguage()

    }

    open fun performLogout() {
        baseActivityNavigation.logout()
    }

    override fun sendNavigationBroadcast(direction: String, from: String, bundle: Bundle) {
        baseActivityNavigation.sendNavigationBroadcast(direction, from, bundle)
    }

    abstract fun onNavigationBroadcast(type: String)
}
