package me.lordedex.feature.chats.presentation.recents

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.registeredUser
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import android.view.View
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.lordedex.core.utils.data.DataClientApiImpl
import me.lordedex.core.utils.data.models.db.DatabaseModule
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.call.CallEntity
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.feature.chats.presentation.users.MultipleSelectUsersFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import android.Manifest
import android.app.Application
import com.zalrebex.lordedex.Engine
import com.zalrebex.pinngleme.core.model.registr.RegistrationInfo
import me.lordedex.core.utils.data.models.adapter.call.CallStatus
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class TabCallsTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun registeredUser(fill: suspend (LordedexDB) -> Unit) {
        registeredUser(context, fill)
    }

    private fun openCallsTab(): MainLordedexMeActivity {
        val activity = Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment != null })
        activity.findViewById<BottomNavigationView>(R.id.bottom_tab).selectedItemId = R.id.tabCallsFragment
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is TabCallsFragment })
        return activity
    }

    @Test
    fun theCallsTabListsTheStoredCalls() {
        registeredUser { database ->
            database.conversationDAO().insertIgnore(ProfileEntity(idProfile = "37411122233", firstName = "Ann", lastName = "Lee"))
            database.callsDao().insertIgnore(
                CallEntity(callId = "call-1", e164number = "37411122233", time = 1000, isIncoming = true, isVoip = true)
            )
        }

        val activity = openCallsTab()

        assertTrue(runUntil { screenLines(activity).any { it.contains("Ann Lee") } })
        assertTrue(screenLines(activity).any { it.contains("Incoming") })
        assertFalse(screenLines(activity).any { it.contains("No calls yet") })

        // through the round button's people picker and back, the listed calls hide the empty state
        activity.findViewById<View>(R.id.fabCreateCall).performClick()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is MultipleSelectUsersFragment })
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is TabCallsFragment && screenLines(activity).any { it.contains("Ann Lee") } })
        assertFalse(screenLines(activity).any { it.contains("No calls yet") })
    }

    @Test
    fun anEmptyHistoryShowsTheEmptyState() {
        registeredUser { }

        val activity = openCallsTab()

        assertTrue(runUntil { screenLines(activity).any { it.contains("No calls yet") } })
    }

    @Test
    fun theCallButtonOfAStoredCallCallsTheUserAgainThroughTheEngine() {
        val backend = BackendServer.start()
        backend.addUser(ME, "secret")
        backend.addUser(ANN, "other")
        val account = RegistrationInfo().apply { userId = ME; password = "secret" }
        Engine.getInstance().registrationService.saveUserRegistrationValues(account, ME, "374", "Armenia", true)
        Engine.getInstance().start()
        assertTrue(runUntil(20_000) { Engine.getInstance().signallingService.isRegistered })
        registeredUser { database ->
            database.conversationDAO().insertIgnore(ProfileEntity(idProfile = ANN, firstName = "Ann", lastName = "Lee", isLordedex = true))
            database.callsDao().insertIgnore(CallEntity(callId = "call-1", e164number = ANN, time = 1000, isVoip = true))
        }
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = openCallsTab()
        assertTrue(runUntil { screenLines(activity).any { it.contains("Ann Lee") } })

        activity.findViewById<View>(R.id.btnAudioCall).performClick()

        // the stand-in rings the user and the user answers: the new call is in the history, in call
        lateinit var database: LordedexDB
        database = DatabaseModule.database(context) { DataClientApiImpl(context) { database } }
        assertTrue(runUntil(20_000) {
            runBlocking { database.callsDao().getAllRecentCalls().first() }
                .any { it.callEntity.callId != "call-1" && it.callEntity.e164number == ANN && it.callEntity.status == CallStatus.IN_CALL.ordinal }
        })
        Engine.getInstance().stop()
    }

    private companion object {
        const val ME = "37411111111"
        const val ANN = "37411122233"
    }
}
