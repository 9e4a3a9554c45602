package appconfig

import android.os.Bundle
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.app.AppStore

/**
 * The stores this build serves; AppStoreProvider answers it.
 */
interface DialogModes {

    fun modes(): List<AppStore>

    companion object {

        /**
         * From the mail step to the PIN sent to the address.
         */
        fun nextScreen(email: String): NavDirections = object : NavDirections {
            override val actionId: Int = R.id.action_viaEmail_to_validation
            override val arguments: Bundle = Bundle().apply { putString("mail", email) }
        }
    }
}
