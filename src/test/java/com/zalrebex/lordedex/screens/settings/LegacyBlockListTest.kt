package com.zalrebex.lordedex.screens.settings

import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.BaseFragmentActivity
import com.zalrebex.lordedex.screens.LegacyHomeTest.Companion.NUMBER
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHome
import com.zalrebex.lordedex.utils.LordedexMeUtils
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.LegacyMoreEndpoints
import stubs.backend.ProfileEndpoints
import stubs.contacts.PhoneContacts

/**
 * The block list (my account's row): a contact picked from the phone's contacts is blocked on the
 * backend and listed; tapping it unblocks it.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyBlockListTest {

    @Test
    fun blockListAddsAndRemovesANumber() {
        LegacyMoreEndpoints.install(BackendServer.start())
        val home = openLegacyHome()
        // the phone's contacts: one person, not on Lordedex
        PhoneContacts.install().add("Grace Hopper", "+$BLOCKED")
        openMoreTab(home).requireView().tapLabel(R.string.title_account)
        val account = followTo(home, BaseFragmentActivity::class.java)
        account.window.decorView.tapLabel(R.string.block_contact_header)
        val blockList = followTo(account, BaseFragmentActivity::class.java)

        shadowOf(blockList).clickMenuItem(R.id.block_contact)
        val picker = followTo(blockList, BaseFragmentActivity::class.java)
        val contacts = picker.findViewById<ListView>(R.id.listview)
        assertTrue("contacts listed", runUntil { contacts.adapter?.count == 1 })
        pickItem(contacts, "Grace Hopper")
        picker.findViewById<View>(R.id.multi_select_functional_button).performClick()
        assertTrue("blocked on the backend", runUntil { ProfileEndpoints.blockedBy(NUMBER) == setOf(BLOCKED) })

        val blocked = blockList.findViewById<ListView>(R.id.blocked_contact_list)
        assertTrue("listed", runUntil { blocked.adapter?.count == 2 }) // the number and the list's footer
        pickItem(blocked, LordedexMeUtils.localeFormatNumber(BLOCKED))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue("unblocked on the backend", runUntil { ProfileEndpoints.blockedBy(NUMBER).isEmpty() })
    }

    companion object {
        const val BLOCKED = "4915123456789"
    }
}
