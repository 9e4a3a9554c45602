package com.zalrebex.lordedex.screens.settings

import android.widget.ListView
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.BaseFragmentActivity
import com.zalrebex.lordedex.screens.LegacyHomeTest.Companion.NUMBER
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHome
import com.zalrebex.lordedex.screens.tap
import com.zalrebex.lordedex.utils.LordedexMeUtils
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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

        blockList.window.decorView.tap(blockList.getString(R.string.block_contact))
        val picker = followTo(blockList, BaseFragmentActivity::class.java)
        val contacts = picker.findViewById<ListView>(R.id.listview)
        assertTrue("contacts listed", runUntil { contacts.adapter?.count == 1 })
        pickItem(contacts, "Grace Hopper")
        picker.window.decorView.tap(picker.getString(R.string.bloc_button))
        assertTrue("blocked on the backend", runUntil { ProfileEndpoints.blockedBy(NUMBER) == setOf(BLOCKED) })

        val blocked = blockList.findViewById<ListView>(R.id.blocked_contact_list)
        assertTrue("listed", runUntil { blocked.adapter?.count == 2 }) // the number and the list's footer
        pickItem(blocked, LordedexMeUtils.localeFormatNumber(BLOCKED))
        ShadowDialog.getLatestDialog().window!!.decorView.tap(home.getString(R.string.unbloc_button))
        assertTrue("unblocked on the backend", runUntil { ProfileEndpoints.blockedBy(NUMBER).isEmpty() })
    }

    companion object {
        const val BLOCKED = "4915123456789"
    }
}
