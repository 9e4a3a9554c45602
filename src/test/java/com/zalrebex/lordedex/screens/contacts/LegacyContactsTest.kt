package com.zalrebex.lordedex.screens.contacts

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.BaseFragmentActivitySingle
import com.zalrebex.lordedex.screens.CallingFragmentActivity
import com.zalrebex.lordedex.screens.ConversationActivity
import com.zalrebex.lordedex.screens.LegacyHomeTest.Companion.NUMBER
import com.zalrebex.lordedex.screens.allViews
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHomeForCalls
import com.zalrebex.lordedex.screens.texts
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.CallEndpoints
import stubs.backend.ProfileEndpoints
import stubs.contacts.PhoneContacts

/**
 * The contacts tab: the address book's people are matched against the backend; the tab opens on
 * the app's users, "all" lists the others too, without the app's mark and with an invitation on
 * their info. A user's row opens the chat with them, whose info calls them free (answered, then
 * ended) and chats with them again; another's info calls them out, paid.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyContactsTest {

    @Test
    fun theAddressBookIsMatchedAUserIsChattedAnotherCalledOut() {
        BackendServer.start().addUser(ANN, "ann")
        PhoneContacts.install().apply {
            add("Ann Lee", "+1 201 555 0100")
            add("Bob Stone", "+1 201 555 0199")
        }
        val home = openLegacyHomeForCalls()
        CallEndpoints.install(BackendServer.current())
        ProfileEndpoints.setBalance(NUMBER, 5.0)

        home.findViewById<ViewPager>(R.id.pager).currentItem = 2
        val list = home.findViewById<RecyclerView>(R.id.rv_contacts)
        assertTrue("the app's users", runUntil { "Ann Lee" in list.texts() })
        assertFalse("Bob Stone" in list.texts())
        list.allViews().first { it.id == R.id.all_contacts }.performClick()
        assertTrue("all", runUntil { "Bob Stone" in list.texts() })
        assertTrue("the app's mark on users only", mark(list, "Ann Lee") && !mark(list, "Bob Stone"))

        row(list, "Bob Stone").performClick()
        val info = followTo(home, BaseFragmentActivitySingle::class.java)
        assertTrue("invitation", runUntil { info.findViewById<View>(R.id.invite_friends).isShown })
        info.findViewById<View>(R.id.call_out_layout).performClick()
        assertTrue("price", runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val call = followTo(info, CallingFragmentActivity::class.java)
        call.findViewById<View>(R.id.view_call_trying_imageButton_hang).performClick()
        assertTrue("call ended", runUntil { call.isFinishing })

        row(list, "Ann Lee").performClick()
        val chat = followTo(home, ConversationActivity::class.java)
        assertTrue("Ann's chat", runUntil { "Ann Lee" in chat.window.decorView.texts() })

        // Ann's info (the chat's title): her number's call button calls her free, its message button chats
        chat.findViewById<View>(R.id.for_click_layout).performClick()
        val annInfo = followTo(chat, BaseFragmentActivitySingle::class.java)
        lateinit var number: View
        assertTrue("her number", runUntil { annInfo.findViewById<View>(R.id.call_button_layout)?.also { number = it }?.isShown == true })
        number.performClick()
        val free = followTo(annInfo, CallingFragmentActivity::class.java)
        assertTrue("in call", runUntil { free.window.decorView.texts().any { it.matches(Regex("\\d\\d(:\\d\\d)+")) } })
        free.findViewById<View>(R.id.view_call_trying_imageButton_hang).performClick()
        assertTrue("ended", runUntil { free.isFinishing })
        annInfo.findViewById<View>(R.id.free_message_button_layout).performClick()
        assertTrue("her chat again", runUntil { "Ann Lee" in followTo(annInfo, ConversationActivity::class.java).window.decorView.texts() })
    }

    private fun row(list: RecyclerView, name: String): View = list.allViews().first { it.parent == list && name in it.texts() }

    private fun mark(list: RecyclerView, name: String) = row(list, name).findViewById<View>(R.id.pinngleme_icon).isShown

    companion object {
        const val ANN = "12015550100"
    }
}
