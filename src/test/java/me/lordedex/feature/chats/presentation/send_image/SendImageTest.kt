package me.lordedex.feature.chats.presentation.send_image

import android.view.View
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.runUntil
import me.lordedex.feature.chats.presentation.more.TabMoreTest
import me.lordedex.feature.chats.presentation.more.TabMoreTest.Companion.shown
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer
import stubs.backend.FileServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The preview of a picked image (sendImageViewFragment, as the capture screen and the chat open
 * it): sent, the image is put on the file server and goes through the engine to the backend as an
 * image message with its caption and the file's id.
 */
@RunWith(RobolectricTestRunner::class)
class SendImageTest {

    @Test
    fun thePreviewedImageIsUploadedAndSentAsAnImageMessage() {
        val files = FileServer.start()
        TabMoreTest.signIn()
        val activity = Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().get()
        assertTrue(runUntil { activity.findViewById<BottomNavigationView>(R.id.bottom_tab).isShown })
        assertTrue(runUntil(20_000) { Engine.getInstance().signallingService.isRegistered })
        val image = File(activity.cacheDir, "garden.png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        val args = bundleOf("chatId" to FRIEND, "imagePath" to image.path, "chatName" to "Bob", "isGroup" to false)
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.sendImageViewFragment, args)
        assertTrue(runUntil { shown(activity) is SendImageViewFragment })

        activity.findViewById<EditText>(R.id.etMessage).setText("Our garden")
        activity.findViewById<View>(R.id.ivSend).performClick()

        val backend = BackendServer.current()
        assertTrue(runUntil { backend.messages().any { it.get("msgType")?.asString == "IMAGE" } })
        val message = backend.messages().first { it.get("msgType").asString == "IMAGE" }
        assertEquals(FRIEND, message.get("to").asString)
        assertEquals("Our garden", message.get("msg").asString)
        assertArrayEquals(image.readBytes(), files.file(message.get("fileId").asString))
    }

    private companion object {
        const val FRIEND = "12015550123"
    }
}
