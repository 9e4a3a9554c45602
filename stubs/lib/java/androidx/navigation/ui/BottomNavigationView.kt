/*
 * Stand-in for the navigation-ui-ktx library (not served): its Kotlin extension for a bottom
 * navigation bar, handing on to navigation-ui's NavigationUI.
 */
package androidx.navigation.ui

import androidx.navigation.NavController
import com.google.android.material.bottomnavigation.BottomNavigationView

fun BottomNavigationView.setupWithNavController(navController: NavController) {
    NavigationUI.setupWithNavController(this, navController)
}
