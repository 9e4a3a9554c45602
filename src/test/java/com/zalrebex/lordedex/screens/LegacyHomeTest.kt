package com.zalrebex.lordedex.screens

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.MainLordedexMeActivity
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.channel.chat.ScreenTabChannels
import com.zalrebex.lordedex.screens.contacts.ScreenTabContacts
import com.zalrebex.lordedex.screens.recent.ScreenTabRecent
import com.zalrebex.lordedex.screens.sms.ScreenTabSMS
import com.zalrebex.pinngleme.core.model.registr.RegistrationInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * A registered user on the legacy launcher opens straight on the home screen, whose four tabs
 * show their lists. The launcher opened again closes a second copy of itself.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyHomeTest {

    @Test
    fun registeredUserOpensOnHomeWithItsFourTabs() {
        val home = openLegacyHome()

        val pager = home.findViewById<ViewPager>(R.id.pager)
        val tabs = listOf(ScreenTabChannels::class.java, ScreenTabRecent::class.java, ScreenTabContacts::class.java, ScreenTabSMS::class.java)
        val labels = listOf(R.string.indicator_channel, R.string.indicator_recent, R.string.indicator_contacts, R.string.indicator_messages)
        tabs.forEachIndexed { position, tab ->
            // the tab the user taps by its name, titled by it
            home.window.decorView.tap(home.getString(labels[position]))
            assertTrue("${tab.simpleName} selected", runUntil(500) { pager.currentItem == position })
            assertEquals(home.getString(labels[position]), home.supportActionBar!!.title)
            val fragment: Fragment = home.supportFragmentManager.fragments.single { tab.isInstance(it) }
            val list = generateSequence(listOf(fragment.requireView())) { views -> views.flatMap { (it as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).map(group::getChildAt) } ?: emptyList() }.ifEmpty { null } }
                .flatten().filterIsInstance<RecyclerView>().single()
            assertNotNull("${tab.simpleName} list", list.adapter)
            // an empty address book shows the contacts tab's invitation in place of its list
            assertTrue("${tab.simpleName} shown", fragment.requireView().isShown && (list.isShown || tab == ScreenTabContacts::class.java))
        }
    }

    /** The app opened again by its user, after its first launch stored the screen's size: a second launch of the open launcher closes. */
    @Test
    fun theLauncherOpenedAgainClosesItsSecondCopy() {
        val account = RegistrationInfo().apply { userId = NUMBER; password = PASSWORD }
        Engine.getInstance().registrationService.saveUserRegistrationValues(account, NUMBER, "1", "", true)
        Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().destroy()
        Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup()

        assertTrue(Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().get().isFinishing)
    }

    companion object {
        const val NUMBER = "12015550166"
        const val PASSWORD = "secret"
    }
}
