package com.zalrebex.lordedex.screens.settings

import android.widget.EditText
import android.widget.ListView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.BaseFragmentActivity
import com.zalrebex.lordedex.screens.LegacyHomeTest.Companion.NUMBER
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHome
import com.zalrebex.lordedex.screens.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.LegacyMoreEndpoints

/**
 * Call forwarding: a roaming number is added (and made active) on the backend, listed, edited and
 * deleted; the virtual-numbers page opens on the backend's address.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyRoamingTest {

    @Test
    fun roamingNumberAddedEditedAndDeleted() {
        LegacyMoreEndpoints.install(BackendServer.start())
        val home = openLegacyHome()
        val more = openMoreTab(home).requireView()
        more.tapLabel(R.string.title_roaming)
        val roamings = followTo(home, BaseFragmentActivity::class.java)

        val add = addNumber(roamings, "15123456789")
        assertTrue("added", runUntil { add.isFinishing })
        val stored = LegacyMoreEndpoints.roamingNumbers(NUMBER)["DE"]!!
        assertEquals("4915123456789", stored.get("roamingNumber").asString)
        assertTrue("made active", stored.get("isActive").asBoolean)

        // back on the list, which downloads it again
        var shown = listAgain(roamings)
        editNumber(roamings, shown, "15129876543")
        assertTrue("edited", runUntil { LegacyMoreEndpoints.roamingNumbers(NUMBER)["DE"]?.get("roamingNumber")?.asString == "4915129876543" })

        shown = listAgain(roamings)
        clickItem(shown, R.string.delete)
        assertTrue("deleted", runUntil { LegacyMoreEndpoints.roamingNumbers(NUMBER).isEmpty() })

        // a national number typed with its trunk zero is added and edited as its E.164 number
        val again = addNumber(roamings, "015123456789")
        assertTrue("added again", runUntil { again.isFinishing })
        assertEquals("4915123456789", LegacyMoreEndpoints.roamingNumbers(NUMBER)["DE"]!!.get("roamingNumber").asString)
        editNumber(roamings, listAgain(roamings), "015129876543")
        assertTrue("edited again", runUntil { LegacyMoreEndpoints.roamingNumbers(NUMBER)["DE"]?.get("roamingNumber")?.asString == "4915129876543" })

        // the virtual-numbers page, on this machine, signed in with the session
        more.tapLabel(R.string.virtual_numbers_text)
        val page = followTo(home, WebViewActivity::class.java).intent.getStringExtra("WEB_VIEW_LINK")!!
        assertTrue(page, page.startsWith(BackendServer.current().baseUrl() + "/lordedexServices/did-numbers.html?token=JSESSIONID%3D"))
    }

    /** Adds a number of Germany (49) typed as [userId] from the list's add button; the add screen it opened. */
    private fun addNumber(roamings: BaseFragmentActivity, userId: String): BaseFragmentActivity {
        roamings.window.decorView.tapLabel(R.string.add_new_number_roaming)
        val add = followTo(roamings, BaseFragmentActivity::class.java)
        add.findViewById<EditText>(R.id.country_code).setText("49")
        add.findViewById<EditText>(R.id.user_id).setText(userId)
        runUntil(500) { false }
        add.window.decorView.tapLabel(R.string.continue_txt)
        return add
    }

    /** Edits the listed number to [userId] from its row's menu. */
    private fun editNumber(roamings: BaseFragmentActivity, shown: ListView, userId: String) {
        clickItem(shown, R.string.edit)
        val edit = followTo(roamings, BaseFragmentActivity::class.java)
        edit.findViewById<EditText>(R.id.user_id).setText(userId)
        edit.window.decorView.tapLabel(R.string.continue_txt)
    }

    /** The roaming list as it shows again on returning to it: downloaded anew. */
    private fun listAgain(roamings: BaseFragmentActivity): ListView {
        val list = Robolectric.buildActivity(BaseFragmentActivity::class.java, roamings.intent).setup().get().findViewById<ListView>(R.id.roaming_list)
        assertTrue("listed", runUntil { list.adapter.count > 0 })
        return list
    }

    /** Picks the number's row (its country), then [option] in its menu. */
    private fun clickItem(list: ListView, @StringRes option: Int) {
        pickItem(list, "Germany")
        pickItem((ShadowDialog.getLatestDialog() as AlertDialog).listView, option)
    }
}
