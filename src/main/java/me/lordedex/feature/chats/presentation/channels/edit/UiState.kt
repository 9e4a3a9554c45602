package me.lordedex.feature.chats.presentation.channels.edit

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of editChannelFragment in nav_graph_chats: the id of the channel edited.
 */
data class UiState(val channel: String) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UiState =
            UiState(requireNotNull(bundle.getString("channel")) { "Argument \"channel\" is missing" })
    }
}
