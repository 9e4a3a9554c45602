package com.zalrebex.lordedex.screens

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.channel.chat.ScreenTabChannels
import com.zalrebex.lordedex.screens.contacts.ScreenTabContacts
import com.zalrebex.lordedex.screens.recent.ScreenTabRecent
import com.zalrebex.lordedex.screens.sms.ScreenTabSMS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A registered user on the legacy launcher opens straight on the home screen, whose four tabs
 * show their lists.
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

    companion object {
        const val NUMBER = "12015550166"
        const val PASSWORD = "secret"
    }
}
