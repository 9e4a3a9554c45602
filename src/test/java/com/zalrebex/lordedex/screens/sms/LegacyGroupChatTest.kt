package com.zalrebex.lordedex.screens.sms

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonParser
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.ConversationActivity
import com.zalrebex.lordedex.screens.GroupMembersActivity
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHome
import com.zalrebex.lordedex.screens.tap
import com.zalrebex.lordedex.screens.tappable
import com.zalrebex.lordedex.screens.texts
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.contacts.PhoneContacts
import stubs.pinnglecore.ShadowLordedexMeWrapper

/**
 * Group chat: contacts picked on the chats tab's new chat make a group, which the signalling
 * server creates; the group's members screen adds a member and removes one.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyGroupChatTest {

    @Test
    fun pickedContactsMakeAGroupWhoseMembersScreenAddsAndRemovesAMember() {
        BackendServer.start().apply { addUser(ANN, "ann"); addUser(BOB, "bob"); addUser(CAROL, "carol") }
        PhoneContacts.install().apply {
            add("Ann Lee", "+1 201 555 0100")
            add("Bob Stone", "+1 201 555 0101")
            add("Carol King", "+1 201 555 0102")
        }
        val home = openLegacyHome()
        home.findViewById<ViewPager>(R.id.pager).currentItem = 3
        home.findViewById<View>(R.id.fabButton).performClick()
        val chat = followTo(home, ConversationActivity::class.java)
        val list = chat.findViewById<RecyclerView>(R.id.rv_contacts)
        list.tap("Ann Lee")
        list.tap("Bob Stone")
        confirm(chat)

        val info = followTo(chat, GroupMembersActivity::class.java)
        info.findViewById<EditText>(R.id.group_name_edit).setText("Weekend")
        // the group info's confirm, an action of its toolbar
        info.window.decorView.tap(info.getString(R.string.confirm))

        assertTrue("created", runUntil { ShadowLordedexMeWrapper.getCreatedGroups().any { "Weekend" in it && ANN in it && BOB in it } })
        val group = followTo(info, ConversationActivity::class.java)
        assertTrue("the group's chat", runUntil { "Weekend" in group.window.decorView.texts() })

        // its members screen: Carol is added from the contacts, Bob is removed
        group.window.decorView.tap("Weekend")
        val members = followTo(group, GroupMembersActivity::class.java)
        assertTrue("the members", runUntil { listOf("Ann Lee", "Bob Stone") == names(members) })
        members.window.decorView.tap(members.getString(R.string.add_member))
        assertTrue("the contacts", runUntil { members.findViewById<RecyclerView>(R.id.rv_contacts) != null })
        val picker = members.findViewById<RecyclerView>(R.id.rv_contacts)
        picker.tap("Carol King")
        confirm(members)
        assertTrue("added", runUntil { "Carol King" in names(members) })
        assertTrue("the server told", runUntil { sent("JOIN_ROOM", CAROL) })

        members.findViewById<View>(R.id.group_contacts_layout).tappable("Bob Stone").performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue("removed", runUntil { listOf("Ann Lee", "Carol King") == names(members) })
        assertTrue("the server told", runUntil { sent("KICK_ROOM", BOB) })
    }

    /** The members listed on the members screen, the user (shown as me) left out. */
    private fun names(screen: Activity): List<String> =
        screen.findViewById<View?>(R.id.group_contacts_layout)?.texts().orEmpty().filter { it.isNotBlank() && it != screen.getString(R.string.me_text) }.sorted()

    /** Whether a group message of the type (a member added or removed) about the number went to the server. */
    private fun sent(type: String, number: String) = ShadowLordedexMeWrapper.getSentMessages().map { JsonParser.parseString(it).asJsonObject }
        .any { it.get("msgType")?.asString == type && it.get("msgInfo")?.asString == number }

    /** The screen's confirm button in its toolbar's menu. */
    private fun confirm(screen: Activity) {
        val menu = screen.findViewById<Toolbar>(R.id.toolbar).menu
        assertTrue("confirm", runUntil { menu.findItem(R.id.confirm_button)?.isVisible == true })
        menu.performIdentifierAction(R.id.confirm_button, 0)
    }

    companion object {
        const val ANN = "12015550100"
        const val BOB = "12015550101"
        const val CAROL = "12015550102"
    }
}
