package me.lordedex.feature.chats.presentation.stickers.list

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The sticker packs screen's arguments (nav_graph_chats): the pack it is opened for, if any.
 */
data class StickersArgs(val stickerPackId: String? = null) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): StickersArgs = StickersArgs(bundle.getString("stickerPackId"))
    }
}
