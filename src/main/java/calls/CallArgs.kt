package calls

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of nav_call's failedCallFragment: the call's id, which CallActivity passes.
 */
data class CallArgs(val callId: String? = null) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CallArgs = CallArgs(bundle.getString("callId"))
    }
}
