package com.zalrebex.lordedex.screens.settings

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.BaseFragmentActivity
import com.zalrebex.lordedex.screens.LegacyHomeTest.Companion.NUMBER
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHome
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.LegacyMoreEndpoints
import stubs.backend.ProfileEndpoints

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
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, PhoneContacts())
        openMoreTab(home).requireView().findViewById<View>(R.id.my_accaunt).performClick()
        val account = followTo(home, BaseFragmentActivity::class.java)
        account.findViewById<View>(R.id.blockList).performClick()
        val blockList = followTo(account, BaseFragmentActivity::class.java)

        shadowOf(blockList).clickMenuItem(R.id.block_contact)
        val picker = followTo(blockList, BaseFragmentActivity::class.java)
        val contacts = picker.findViewById<ListView>(R.id.listview)
        assertTrue("contacts listed", runUntil { contacts.adapter?.count == 1 })
        contacts.performItemClick(contacts.adapter.getView(0, null, contacts), 0, 0)
        picker.findViewById<View>(R.id.multi_select_functional_button).performClick()
        assertTrue("blocked on the backend", runUntil { ProfileEndpoints.blockedBy(NUMBER) == setOf(BLOCKED) })

        val blocked = blockList.findViewById<ListView>(R.id.blocked_contact_list)
        assertTrue("listed", runUntil { blocked.adapter?.count == 2 }) // the number and the list's footer
        blocked.performItemClick(null, 0, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue("unblocked on the backend", runUntil { ProfileEndpoints.blockedBy(NUMBER).isEmpty() })
    }

    /** The phone's contacts provider with one phone number. */
    open class PhoneContacts : ContentProvider() {
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            val cursor = MatrixCursor(projection ?: arrayOf())
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                val row = mapOf(Phone.CONTACT_ID to 7, Phone.DISPLAY_NAME to "Grace Hopper", Phone.NUMBER to "+$BLOCKED",
                    Phone.NORMALIZED_NUMBER to "+$BLOCKED", Phone.STARRED to 0, Phone.TYPE to Phone.TYPE_MOBILE)
                cursor.addRow(cursor.columnNames.map { row[it] })
            }
            return cursor
        }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    companion object {
        const val BLOCKED = "4915123456789"
    }
}
