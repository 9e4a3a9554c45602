package me.lordedex.feature.chats.presentation.call.incoming

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of nav_call's incomingCallFragment: the call's id, which CallActivity passes.
 */
data class IncomingCallArgs(val callId: String? = null) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): IncomingCallArgs = IncomingCallArgs(bundle.getString("callId"))
    }
}
