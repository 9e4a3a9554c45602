package me.lordedex.feature.chats.presentation.pick_recipient

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.registeredUser
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import com.zalrebex.lordedex.signedInToTheEngine
import com.google.gson.JsonParser
import me.lordedex.core.utils.data.models.db.conversations.ConversationEntity
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.FileServer
import stubs.pinnglecore.ShadowLordedexMeWrapper
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShareIntoAppTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun stopEngine() {
        Engine.getInstance().stop()
    }

    @Test
    fun sharedTextOpensTheRecipientPickerWithTheStoredConversations() {
        val dataClientApi = registeredUser(context) {
            val conversations = it.conversationDAO()
            conversations.insertIgnore(ProfileEntity(idProfile = "37411122233", uid = "37411122233", firstName = "Ann", lastName = "Lee"))
            conversations.insertIgnore(ConversationEntity(convJid = "37411122233", lastUpdateDate = 1000))
        }
        dataClientApi.setCurrentProfileId("37499988877")
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

        val share = Intent(context, MainLordedexMeActivity::class.java)
            .setAction(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "Look at this link")
        val activity = Robolectric.buildActivity(MainLordedexMeActivity::class.java, share).setup().get()

        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is PickRecipientFragment })
        assertTrue(screenLines(activity).joinToString("\n"), runUntil { screenLines(activity).any { it.contains("\"Look at this link\"") } })
        assertTrue(screenLines(activity).joinToString("\n"), runUntil { screenLines(activity).any { it.contains("#tvRecipientName \"Ann Lee\"") } })
        assertTrue(screenLines(activity).joinToString("\n"), screenLines(activity).any { it.contains("Share to") })
    }

    @Test
    fun aSharedImageGoesToThePickedConversationWithItsSizeAndHash() {
        // another app's picture, which it lets this one read
        val picture = Uri.parse("content://com.example.photos/pictures/beach.png")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        shadowOf(context.contentResolver).registerInputStream(picture, ByteArrayInputStream(png))

        sendToAnn(Intent(context, MainLordedexMeActivity::class.java)
            .setAction(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, picture))

        assertTrue(runUntil(20_000) { sentImages().isNotEmpty() })
        val sent = sentImages().first()
        assertEquals(png.size.toLong(), sent.get("fileSize").asLong)
        assertEquals(BigInteger(1, MessageDigest.getInstance("MD5").digest(png)).toString(16).padStart(32, '0'), sent.get("hash").asString)
    }

    @Test
    fun twoImagesSharedAtOnceGoOutAsTwoMessages() {
        val pictures = listOf("beach.png", "hills.png").map { Uri.parse("content://com.example.photos/pictures/$it") }
        pictures.forEach { shadowOf(context.contentResolver).registerInputStream(it, ByteArrayInputStream(it.toString().toByteArray())) }

        sendToAnn(Intent(context, MainLordedexMeActivity::class.java)
            .setAction(Intent.ACTION_SEND_MULTIPLE).setType("image/png").putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(pictures)))

        // each is sent after a short pause on the main thread, which the clock passes here as it would on a phone
        assertTrue(runUntil(20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); sentImages().map { it.get("msgId").asString }.toSet().size == 2 })
    }

    /** The images the wrapper was given since the last sendToAnn (its list is kept for the whole run). */
    private var sentBefore = 0
    private fun sentImages() = ShadowLordedexMeWrapper.getSentMessages().drop(sentBefore).filter { it.contains("\"IMAGE\"") }.map { JsonParser.parseString(it).asJsonObject }

    /** Signed in with Ann's conversation stored, the user shares into the app, picks Ann and sends. */
    private fun sendToAnn(share: Intent) {
        sentBefore = ShadowLordedexMeWrapper.getSentMessages().size
        FileServer.start()
        signedInToTheEngine("37499988877", "37411122233")
        registeredUser(context) {
            it.conversationDAO().insertIgnore(ProfileEntity(idProfile = "37411122233", uid = "37411122233", firstName = "Ann", lastName = "Lee"))
            it.conversationDAO().insertIgnore(ConversationEntity(convJid = "37411122233", lastUpdateDate = 1000))
        }.setCurrentProfileId("37499988877")
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(MainLordedexMeActivity::class.java, share).setup().get()
        assertTrue(runUntil { screenLines(activity).any { it.contains("#tvRecipientName \"Ann Lee\"") } })
        activity.findViewById<RecyclerView>(R.id.rvRecipients).getChildAt(0).performClick()
        activity.findViewById<View>(R.id.ivSend).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
