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
        FileServer.start()
        signedInToTheEngine("37499988877", "37411122233")
        registeredUser(context) {
            it.conversationDAO().insertIgnore(ProfileEntity(idProfile = "37411122233", uid = "37411122233", firstName = "Ann", lastName = "Lee"))
            it.conversationDAO().insertIgnore(ConversationEntity(convJid = "37411122233", lastUpdateDate = 1000))
        }.setCurrentProfileId("37499988877")
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // another app's picture, which it lets this one read
        val picture = Uri.parse("content://com.example.photos/pictures/beach.png")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        shadowOf(context.contentResolver).registerInputStream(picture, ByteArrayInputStream(png))

        val share = Intent(context, MainLordedexMeActivity::class.java)
            .setAction(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, picture)
        val activity = Robolectric.buildActivity(MainLordedexMeActivity::class.java, share).setup().get()
        assertTrue(runUntil { screenLines(activity).any { it.contains("#tvRecipientName \"Ann Lee\"") } })
        activity.findViewById<RecyclerView>(R.id.rvRecipients).getChildAt(0).performClick()
        activity.findViewById<View>(R.id.ivSend).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertTrue(runUntil(20_000) { ShadowLordedexMeWrapper.getSentMessages().any { it.contains("\"IMAGE\"") } })
        val sent = JsonParser.parseString(ShadowLordedexMeWrapper.getSentMessages().first { it.contains("\"IMAGE\"") }).asJsonObject
        assertEquals(png.size.toLong(), sent.get("fileSize").asLong)
        assertEquals(BigInteger(1, MessageDigest.getInstance("MD5").digest(png)).toString(16).padStart(32, '0'), sent.get("hash").asString)
    }
}
