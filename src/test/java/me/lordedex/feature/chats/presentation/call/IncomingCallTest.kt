package me.lordedex.feature.chats.presentation.call

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.registeredUser
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import com.zalrebex.lordedex.signedInToTheEngine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.lordedex.core.utils.data.DataClientApiImpl
import me.lordedex.core.utils.data.models.adapter.call.CallStatus
import me.lordedex.core.utils.data.models.db.DatabaseModule
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.feature.chats.presentation.call.call_fragment.CallFragment
import me.lordedex.feature.chats.presentation.call.incoming.IncomingCallFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import stubs.pinnglecore.ShadowLordedexMeWrapper

@RunWith(RobolectricTestRunner::class)
class IncomingCallTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun signedIn() {
        signedInToTheEngine(ME, ANN)
        registeredUser(context) { database ->
            database.conversationDAO().insertIgnore(ProfileEntity(idProfile = ANN, firstName = "Ann", lastName = "Lee", isLordedex = true))
        }
        readyForTheCallScreen(context)
        Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup()
    }

    @After
    fun stopEngine() {
        Engine.getInstance().stop()
    }

    /** Ann calls the user: the call screen opens on the incoming call. */
    private fun annCalls(): Pair<String, ActivityController<CallActivity>> {
        val callId = ShadowLordedexMeWrapper.incomingCall(ANN)
        var intent: Intent? = null
        assertTrue(runUntil { startedCallScreen(context)?.also { intent = it } != null })
        val controller = Robolectric.buildActivity(CallActivity::class.java, intent).setup()
        assertTrue(runUntil { shownScreen(controller.get()) is IncomingCallFragment })
        assertTrue(runUntil { screenLines(controller.get()).any { it.contains("Ann Lee") } })
        assertTrue(screenLines(controller.get()).any { it.contains("Incoming call") })
        return callId to controller
    }

    private fun storedCall(callId: String) = run {
        lateinit var database: LordedexDB
        database = DatabaseModule.database(context) { DataClientApiImpl(context) { database } }
        runBlocking { database.callsDao().getCallById(callId).first() }
    }

    @Test
    fun answeringAnIncomingCallConnectsIt() {
        val (callId, controller) = annCalls()

        controller.get().findViewById<View>(R.id.lAcceptCall).performClick()

        // connected, the engine hands the call screen the call in progress
        var connected: Intent? = null
        assertTrue(runUntil(20_000) { startedCallScreen(context)?.also { connected = it } != null })
        controller.newIntent(connected)
        assertTrue(runUntil { shownScreen(controller.get()) is CallFragment })
        assertTrue(runUntil { screenLines(controller.get()).any { it.contains("In call") } })
        assertTrue(storedCall(callId)?.callEntity?.status == CallStatus.IN_CALL.ordinal)

        // hung up, the call is over: Ann's next call opens the call screen again
        controller.get().findViewById<View>(R.id.lEndCall).performClick()
        assertTrue(runUntil(20_000) { controller.get().isFinishing })
        annCalls()
    }

    @Test
    fun decliningAnIncomingCallEndsIt() {
        val (callId, controller) = annCalls()

        controller.get().findViewById<View>(R.id.lDeclineCall).performClick()

        assertTrue(runUntil(20_000) { controller.get().isFinishing })
        assertTrue(runUntil { storedCall(callId)?.callEntity?.isFinished == true })
    }
}
