package gsm

import android.os.Bundle
import android.telephony.TelephonyManager
import com.zalrebex.lordedex.Engine
import javax.inject.Inject
import logging.Logger

/**
 * Tells the call code about the phone's own (GSM) calls: while one rings or is answered the app's
 * call audio gives way to it.
 */
class ExternalGsmInteractor @Inject constructor() {

    fun onPhoneStateChanged(extras: Bundle) {
        val state = extras.getString(TelephonyManager.EXTRA_STATE) ?: return
        val inGsmCall = state == TelephonyManager.EXTRA_STATE_RINGING || state == TelephonyManager.EXTRA_STATE_OFFHOOK
        Logger.debug("#GSM >> state: $state")
        Engine.getInstance().lordedexMeMediaRoutingService.setInGSMCall(inGsmCall)
    }
}
