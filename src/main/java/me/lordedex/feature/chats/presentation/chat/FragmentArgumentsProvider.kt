/*
 * Returns the fragment's arguments Bundle on each call as a zero-argument function, and throws
 * IllegalStateException when no arguments are set.
 */
package me.lordedex.feature.chats.presentation.chat

import android.os.Bundle
import androidx.fragment.app.Fragment

internal class FragmentArgumentsProvider(
    private val fragment: Fragment,
) : Function0<Bundle> {
    override operator fun invoke(): Bundle {
        return (this.fragment.arguments ?: throw IllegalStateException("Fragment " + this.fragment + " has null arguments"))
    }
}
