package chats

import android.os.Bundle
import androidx.navigation.NavArgs
import me.lordedex.feature.chats.presentation.pick_recipient.PickRecipientMode

/**
 * The arguments of pickRecipientFragment in nav_graph_chats: the mode the picker works in.
 */
data class PickRecipientArgs(val mode: PickRecipientMode) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply { putParcelable("mode", mode) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PickRecipientArgs {
            bundle.classLoader = PickRecipientArgs::class.java.classLoader
            val mode = requireNotNull(bundle.getParcelable<PickRecipientMode>("mode")) { "Argument \"mode\" is missing" }
            return PickRecipientArgs(mode)
        }
    }
}
