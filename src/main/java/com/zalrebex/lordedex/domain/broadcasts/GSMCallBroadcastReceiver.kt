/*
 * Forwards phone-state broadcasts to the injected GSM interactor. The base class handles every
 * intent first.
 */
package com.zalrebex.lordedex.domain.broadcasts

import android.content.Context
import android.content.Intent

import dagger.hilt.android.AndroidEntryPoint

import gsm.ExternalGsmInteractor

import javax.inject.Inject

import receivers.BaseBroadcastReceiver

@AndroidEntryPoint
class GSMCallBroadcastReceiver : BaseBroadcastReceiver() {

    @Inject
    lateinit var externalGsmInteractor: ExternalGsmInteractor

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == "android.intent.action.PHONE_STATE") {
            // Phone-state intents without an extras bundle are dropped, so the interactor only
            // ever receives a non-null bundle.
            val extras = intent.extras ?: return
            externalGsmInteractor.onPhoneStateChanged(extras)
        }
    }
}
