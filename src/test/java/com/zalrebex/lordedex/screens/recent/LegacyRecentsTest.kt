package com.zalrebex.lordedex.screens.recent

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.BaseFragmentActivitySingle
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHome
import com.zalrebex.lordedex.screens.ringFrom
import com.zalrebex.lordedex.screens.texts
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The calls tab: a call the user missed is listed, its info opens, and its history is deleted.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyRecentsTest {

    @Test
    fun aMissedCallIsListedItsInfoOpensAndItIsDeleted() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val home = openLegacyHome()
        ringFrom(FRIEND, "missed-1", hangUp = true)

        home.findViewById<ViewPager>(R.id.pager).currentItem = 1
        val list = home.findViewById<RecyclerView>(R.id.recycler_view_tab_recent)
        assertTrue("listed", runUntil { list.childCount == 1 && list.texts().any { FRIEND in it.filter(Char::isDigit) } })
        list.getChildAt(0).performClick()
        val info = followTo(home, BaseFragmentActivitySingle::class.java)
        assertTrue("info", runUntil { info.supportFragmentManager.fragments.any { it is ScreenRecentInfo && it.isResumed } })
        info.finish()

        list.getChildAt(0).performLongClick()
        lateinit var options: DeleteOptionsDialog
        assertTrue("options", runUntil { home.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<DeleteOptionsDialog>().firstOrNull()?.also { options = it }?.view != null })
        options.requireView().findViewById<android.view.View>(R.id.deleteCallHistory).performClick()
        assertTrue("asked", runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue("deleted", runUntil { list.childCount == 0 && home.findViewById<android.view.View>(R.id.no_recents_layout).isShown })
    }

    companion object {
        const val FRIEND = "12015550100"
    }
}
