package com.zalrebex.lordedex.screens

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.sms.LegacyChatTest.Companion.FRIEND
import com.zalrebex.lordedex.screens.settings.S3StorageTest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/**
 * Sharing into the app: another app's ACTION_SEND of a text or an image reaches ShareActivity,
 * which opens the forward screen; the conversation picked there gets what was shared, through the
 * engine (an image put on the storage first).
 */
@RunWith(RobolectricTestRunner::class)
class LegacyShareTest : S3StorageTest() {

    private lateinit var home: HomeActivity

    @Test
    fun aSharedTextAndImageGoToThePickedConversation() {
        home = openLegacyHome()
        BackendServer.current().addUser(FRIEND, "friend")
        receiveMessage(FRIEND, "in-1", "hi there")
        assertTrue("a chat with the friend", runUntil { home.findViewById<RecyclerView>(R.id.tab_sms_recycler_view).texts().any { "hi there" in it } })

        shareToTheFriend(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this"))
        assertTrue("the text sent to the friend", runUntil { sentToTheFriend().any { it.get("msg").asString == "look at this" } })

        // another app's picture, which it lets this one read
        val picture = Uri.parse("content://com.example.photos/pictures/beach.png")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        shadowOf(home.contentResolver).registerInputStream(picture, ByteArrayInputStream(png))
        shareToTheFriend(Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, picture))
        // put on the storage, then sent
        assertTrue("the image sent to the friend", runUntil(20_000) { sentToTheFriend().any { it.get("msgType").asString == "IMAGE" } })
    }

    /** The share as the system delivers it (its text or stream also as its clip) reaches ShareActivity; the friend's chat is picked on the forward screen it opens. */
    private fun shareToTheFriend(share: Intent) {
        share.migrateExtraStreamToClipData(home)
        assertTrue("ShareActivity takes it", home.packageManager.queryIntentActivities(share, 0).any { it.activityInfo.name == ShareActivity::class.java.name })
        Robolectric.buildActivity(ShareActivity::class.java, share.setClassName(home, ShareActivity::class.java.name)).setup()
        val list = followTo(home, BaseFragmentActivity::class.java).findViewById<RecyclerView>(R.id.tab_sms_recycler_view)
        assertTrue("the friend's chat listed", runUntil { list.texts().any { FRIEND in it } })
        list.tap("+$FRIEND")
    }

    private fun sentToTheFriend() = BackendServer.current().messages().filter { FRIEND in it.get("to").asString }
}
