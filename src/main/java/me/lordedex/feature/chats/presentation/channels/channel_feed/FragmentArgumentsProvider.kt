/*
 * Supplies the fragment's arguments on demand, and throws IllegalStateException when the fragment
 * has no arguments.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import android.os.Bundle
import androidx.fragment.app.Fragment

class FragmentArgumentsProvider(
    private val fragment: Fragment
) : () -> Bundle {
    override fun invoke(): Bundle {
        return fragment.arguments
            ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
