package com.zalrebex.lordedex.screens

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.sms.LegacyChatTest.Companion.FRIEND
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer

/**
 * Sharing into the app: another app's ACTION_SEND reaches ShareActivity, which opens the forward
 * screen; the conversation picked there gets what was shared, through the engine.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyShareTest {

    @Test
    fun aSharedTextGoesToThePickedConversation() {
        val home = openLegacyHome()
        BackendServer.current().addUser(FRIEND, "friend")
        receiveText(FRIEND, "in-1", "hi there")
        assertTrue("a chat with the friend", runUntil { home.findViewById<RecyclerView>(R.id.tab_sms_recycler_view).texts().any { "hi there" in it } })

        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this")
        val forward = openForwardScreen(home, share)
        val list = forward.findViewById<RecyclerView>(R.id.tab_sms_recycler_view)
        assertTrue("the friend's chat listed", runUntil { list.texts().any { "hi there" in it } })
        list.allViews().first { it.parent == list }.performClick()

        assertTrue("sent to the friend", runUntil { BackendServer.current().messages().any { it.get("msg").asString == "look at this" && FRIEND in it.get("to").asString } })
    }

    /** The share as the system delivers it (its text or stream also as its clip) to ShareActivity, and the forward screen it opens. */
    private fun openForwardScreen(home: HomeActivity, share: Intent): BaseFragmentActivity {
        share.migrateExtraStreamToClipData(home)
        assertTrue("ShareActivity takes it", home.packageManager.queryIntentActivities(share, 0).any { it.activityInfo.name == ShareActivity::class.java.name })
        Robolectric.buildActivity(ShareActivity::class.java, share.setClassName(home, ShareActivity::class.java.name)).setup()
        return followTo(home, BaseFragmentActivity::class.java)
    }
}
