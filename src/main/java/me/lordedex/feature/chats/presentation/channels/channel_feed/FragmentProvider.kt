/*
 * Wraps a fixed fragment as a callback that returns that same instance on every call.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import androidx.fragment.app.Fragment

class FragmentProvider(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
