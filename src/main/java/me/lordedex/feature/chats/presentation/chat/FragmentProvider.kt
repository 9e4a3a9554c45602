/*
 * Wraps a fragment as a zero-argument function that returns that same instance on every call.
 */
package me.lordedex.feature.chats.presentation.chat

import androidx.fragment.app.Fragment

internal class FragmentProvider(
    private val fragment: Fragment,
) : Function0<Fragment> {
    override operator fun invoke(): Fragment {
        return this.fragment
    }
}
