package ui

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The sticker pack screen's arguments (nav_graph_chats): the pack's id.
 */
data class XmppStatusProvider(val stickerPackId: String) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): XmppStatusProvider =
            XmppStatusProvider(requireNotNull(bundle.getString("stickerPackId")) { "stickerPackId is missing" })
    }
}
