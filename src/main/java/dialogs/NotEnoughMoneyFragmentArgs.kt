package dialogs

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of nav_call's notEnoughCreditFragment: the call's id, which CallActivity passes.
 */
data class NotEnoughMoneyFragmentArgs(val callId: String? = null) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NotEnoughMoneyFragmentArgs = NotEnoughMoneyFragmentArgs(bundle.getString("callId"))
    }
}
