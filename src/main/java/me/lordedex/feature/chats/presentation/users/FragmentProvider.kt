/*
 * Returns the same wrapped Fragment instance on every call, exposing it as a no-argument function.
 */
package me.lordedex.feature.chats.presentation.users

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
