package com.zalrebex.lordedex.screens

import android.Manifest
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
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/**
 * A registered user on the legacy launcher opens straight on the home screen, whose four tabs
 * show their lists.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyHomeTest {

    @Test
    fun registeredUserOpensOnHomeWithItsFourTabs() {
        BackendServer.start().addUser(NUMBER, PASSWORD)
        val account = RegistrationInfo().apply { userId = NUMBER; password = PASSWORD }
        Engine.getInstance().registrationService.saveUserRegistrationValues(account, NUMBER, "1", "", true)
        // the application started before the account was saved; with it, the start starts the engine
        Engine.getInstance().start()
        val launcher = Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().get()
        shadowOf(launcher.application).grantPermissions(Manifest.permission.READ_CONTACTS)

        val started = shadowOf(launcher.application).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, started.component?.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, started).setup().get()

        val pager = home.findViewById<ViewPager>(R.id.pager)
        val tabs = listOf(ScreenTabChannels::class.java, ScreenTabRecent::class.java, ScreenTabContacts::class.java, ScreenTabSMS::class.java)
        tabs.forEachIndexed { position, tab ->
            pager.currentItem = position
            runUntil(500) { false }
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
