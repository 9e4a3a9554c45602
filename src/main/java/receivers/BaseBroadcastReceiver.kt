package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.Logger

/**
 * The app's broadcast receivers: each broadcast is logged before the receiver handles it.
 */
abstract class BaseBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Logger.debug("${javaClass.simpleName} >> ${intent.action}")
    }
}
