package me.lordedex.core.utils.ui.base

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.NavHostFragment

/**
 * Follows a route of the navigation graph that hosts the fragment.
 */
fun Fragment.navigateTo(directions: NavDirections) {
    NavHostFragment.findNavController(this).navigate(directions)
}

@JvmName("navigateFrom")
fun navigateTo(fragment: Fragment, directions: NavDirections) = fragment.navigateTo(directions)
