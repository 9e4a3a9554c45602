package me.lordedex.feature.chats.presentation.call.call_fragment

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of nav_call's callFragment: the call's id, which CallActivity sets from its intent.
 */
data class CallFragmentArgs(val callId: String? = null) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CallFragmentArgs = CallFragmentArgs(bundle.getString("callId"))
    }
}
