package validatepin

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the PIN screen: the number or the mail address the PIN was sent to.
 */
data class ValidatePinArgs(val phone: String? = null, val mail: String? = null, val isCall: Boolean = false) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ValidatePinArgs =
            ValidatePinArgs(bundle.getString("phone"), bundle.getString("mail"), bundle.getBoolean("isCall", false))
    }
}
