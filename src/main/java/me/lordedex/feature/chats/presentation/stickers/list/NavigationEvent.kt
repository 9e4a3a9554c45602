package me.lordedex.feature.chats.presentation.stickers.list

import android.os.Bundle
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R

/**
 * The sticker packs screen's routes (nav_graph_chats).
 */
object NavigationEvent {

    /**
     * Opens the pack with this id.
     */
    fun openLink(stickerPackId: String): NavDirections = object : NavDirections {
        override val actionId = R.id.action_stickers_to_stickerPack
        override val arguments = Bundle().apply { putString("stickerPackId", stickerPackId) }
    }
}
