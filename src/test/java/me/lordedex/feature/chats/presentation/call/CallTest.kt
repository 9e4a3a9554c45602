package me.lordedex.feature.chats.presentation.call

import android.Manifest
import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.registeredUser
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import com.zalrebex.pinngleme.core.model.registr.RegistrationInfo
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.lordedex.core.utils.data.DataClientApiImpl
import me.lordedex.core.utils.data.models.db.DatabaseModule
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.call.CallEntity
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.feature.chats.presentation.call.call_fragment.CallFragment
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class CallTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun stopEngine() {
        // a call the test left going is let go: the engine's sessions outlive it, and a call goes on one at a time
        LordedexMeAVSession.getSessions().values().toList().forEach { LordedexMeAVSession.releaseSession(it) }
        Engine.getInstance().stop()
    }

    @Test
    fun callingAContactFromTheHistoryOpensTheCallScreenUntilHangingUp() {
        signedInWithAnnInTheHistory(context)
        val tab = openCallsTab()
        tab.findViewById<View>(R.id.btnAudioCall).performClick()

        var intent: Intent? = null
        assertTrue(runUntil { startedCallScreen(context)?.also { intent = it } != null })
        val call = Robolectric.buildActivity(CallActivity::class.java, intent).setup().get()
        assertTrue(runUntil { call.supportFragmentManager.findFragmentById(R.id.callNavHostFragment)!!.childFragmentManager.primaryNavigationFragment is CallFragment })

        // the stand-in rings Ann, who answers: the screen shows whom it calls and the call's state
        assertTrue(runUntil(20_000) { screenLines(call).any { it.contains("In call") } })
        assertTrue(screenLines(call).any { it.contains("Ann Lee") })

        call.findViewById<View>(R.id.lEndCall).performClick()

        assertTrue(runUntil(20_000) { call.isFinishing })
        lateinit var database: LordedexDB
        database = DatabaseModule.database(context) { DataClientApiImpl(context) { database } }
        val callId = intent!!.getStringExtra("CALL_ID_BETA")
        assertTrue(runUntil {
            runBlocking { database.callsDao().getAllRecentCalls().first() }
                .any { it.callEntity.callId == callId && it.callEntity.isFinished && it.callEntity.e164number == ANN }
        })

        // the call is over: calling Ann again places a new call
        tab.findViewById<View>(R.id.btnAudioCall).performClick()
        assertTrue(runUntil { startedCallScreen(context)?.getStringExtra("CALL_ID_BETA").let { it != null && it != callId } })
    }

    @Test
    fun theCallAnsweredGoesOnOnTheCallScreenThatPlacedIt() {
        signedInWithAnnInTheHistory(context)
        openCallsTab().findViewById<View>(R.id.btnAudioCall).performClick()
        // Ann answers: the engine hands the call screen the call placed, then the call in progress
        val (placed, connected) = startedCallScreens(context, 2)
        val controller = Robolectric.buildActivity(CallActivity::class.java, placed).setup()
        assertTrue(runUntil { shownScreen(controller.get()) is CallFragment })

        // the call screen shows the call in progress, without a second call screen under it
        controller.newIntent(connected)
        assertTrue(runUntil { screenLines(controller.get()).any { it.contains("In call") } })
        assertNull(controller.get().navController.previousBackStackEntry)
    }
}
