package me.lordedex.core.utils.ui.base

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections

object FragmentNavigator2 {

    fun navigate(fragment: Fragment, route: NavDirections) = fragment.navigate(route)
}
