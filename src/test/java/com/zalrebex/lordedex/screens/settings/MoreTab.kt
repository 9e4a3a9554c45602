package com.zalrebex.lordedex.screens.settings

import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.HomeActivity
import com.zalrebex.lordedex.screens.settings.more.settings.ScreenTabMore
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowToast

/** Opens the home screen's drawer, the More tab, and returns its screen. */
fun openMoreTab(home: HomeActivity): ScreenTabMore {
    home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
    val more = home.supportFragmentManager.findFragmentById(R.id.more_drawer) as ScreenTabMore
    assertTrue("More tab shown", runUntil { more.view?.isShown == true })
    return more
}

/** The text of the app's last toast (its own toast layout), or null. */
fun lastToastText(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_layout_text)?.text?.toString()
