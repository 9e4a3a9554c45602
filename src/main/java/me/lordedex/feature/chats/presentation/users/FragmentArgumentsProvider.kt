/*
 * Supplies the fragment's argument Bundle on each call and throws IllegalStateException, naming
 * the fragment, if no arguments were ever set.
 */
package me.lordedex.feature.chats.presentation.users

import android.os.Bundle

import androidx.fragment.app.Fragment

class FragmentArgumentsProvider(private val fragment: Fragment) : Function0<Bundle> {
    override fun invoke(): Bundle =
        fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
}
