package me.lordedex.feature.chats.presentation.video

import android.Manifest
import android.app.Application
import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.registeredUser
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.signedInToTheEngine
import me.lordedex.core.utils.data.models.db.conversations.ConversationEntity
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.feature.chats.presentation.afterDebounce
import me.lordedex.feature.chats.presentation.chat.ChatFragment
import me.lordedex.feature.chats.presentation.openChat
import me.lordedex.feature.chats.presentation.send_image.SendImageViewFragment
import me.lordedex.feature.chats.presentation.shownIn
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import stubs.backend.FileServer
import java.io.File

/**
 * The chat's camera (the input's media panel) opens the capture screen; the photo taken there
 * (the camera stand-in's picture) is previewed, and sent from the preview it reaches Ann.
 */
@RunWith(RobolectricTestRunner::class)
class CaptureTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun stopEngine() {
        Engine.getInstance().stop()
    }

    @Test
    fun aPhotoTakenFromTheChatIsPreviewedAndSentToAnn() {
        val files = FileServer.start()
        signedInToTheEngine(ME, ANN)
        registeredUser(context) {
            it.conversationDAO().insertIgnore(ProfileEntity(idProfile = ANN, uid = ANN, firstName = "Ann", lastName = "Lee", isLordedex = true))
            it.conversationDAO().insertIgnore(ConversationEntity(convJid = ANN, lastUpdateDate = 1000))
        }
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
        val activity = openChat("Ann Lee")
        fun view(id: Int): View = shownIn(activity)!!.requireView().findViewById(id)

        view(R.id.ivMedia).performClick()
        afterDebounce()
        view(R.id.ivMediaCamera).performClick()
        assertTrue(runUntil { shownIn(activity) is CaptureFragment && view(R.id.ivSwitchCameraFacing).isShown })
        view(R.id.ivCapture).performClick()

        assertTrue(runUntil { shownIn(activity) is SendImageViewFragment })
        val photo = File((shownIn(activity) as SendImageViewFragment).args.imagePath())
        assertEquals(64, BitmapFactory.decodeFile(photo.path).width)
        assertTrue(runUntil { (view(R.id.ivSelectedImage) as ImageView).drawable != null })
        view(R.id.ivSend).performClick()

        val backend = BackendServer.current()
        assertTrue(runUntil { backend.messages().any { it.get("msgType")?.asString == "IMAGE" } })
        val message = backend.messages().first { it.get("msgType").asString == "IMAGE" }
        assertEquals(ANN, message.get("to").asString)
        assertArrayEquals(photo.readBytes(), files.file(message.get("fileId").asString))
        assertTrue(runUntil { shownIn(activity) is ChatFragment })
    }

    private companion object {
        const val ME = "37411111111"
        const val ANN = "37411122233"
    }
}
