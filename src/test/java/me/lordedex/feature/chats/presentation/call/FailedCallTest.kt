package me.lordedex.feature.chats.presentation.call

import android.content.Context
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import me.lordedex.feature.chats.presentation.call.call_failed.FailedCallFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FailedCallTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun stopEngine() {
        Engine.getInstance().stop()
    }

    @Test
    fun aCallTheEngineFailsShowsTheFailedCallScreen() {
        // the backend stand-in does not know Ann: the engine fails the call
        signedInWithAnnInTheHistory(context, annIsAUser = false)
        openCallsTab().findViewById<View>(R.id.btnAudioCall).performClick()

        // the call screen opens for the call, then the engine's failure is handed to it
        val screens = startedCallScreens(context, 2)
        val controller = Robolectric.buildActivity(CallActivity::class.java, screens[0]).setup()
        controller.newIntent(screens[1])

        assertTrue(runUntil { shownScreen(controller.get()) is FailedCallFragment })
        assertTrue(runUntil { screenLines(controller.get()).any { it.contains("The call did not go through") } })
        assertTrue(screenLines(controller.get()).any { it.contains("Ann Lee") })
        assertTrue(!controller.get().isFinishing)

        controller.get().findViewById<View>(R.id.lExit).performClick()
        assertTrue(runUntil { controller.get().isFinishing })
    }
}
