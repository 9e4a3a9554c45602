package presentation

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the location screen: the conversation a location is shared to, or the location
 * message to show.
 */
data class LocationArgs(val conversationId: String? = null, val initialAddress: String? = null) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putString("conversationId", conversationId)
        putString("initialAddress", initialAddress)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LocationArgs =
            LocationArgs(bundle.getString("conversationId"), bundle.getString("initialAddress"))
    }
}
