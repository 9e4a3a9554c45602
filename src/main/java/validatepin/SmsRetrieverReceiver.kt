package validatepin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import logging.Logger

/**
 * Receives the SMS that the SMS Retriever API hands to the app and passes its text on.
 */
class SmsRetrieverReceiver : BroadcastReceiver() {

    private var onSms: ((String) -> Unit)? = null

    fun setOnSmsListener(listener: (String) -> Unit) {
        onSms = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras ?: return
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status
        when (status?.statusCode) {
            CommonStatusCodes.SUCCESS -> extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE)?.let { message -> onSms?.invoke(message) }
            else -> Logger.warn("-> sms retriever status: %s", status)
        }
    }
}
