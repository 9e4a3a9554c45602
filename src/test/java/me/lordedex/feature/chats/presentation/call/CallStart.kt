package me.lordedex.feature.chats.presentation.call

import android.Manifest
import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.registeredUser
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import com.zalrebex.lordedex.signedInToTheEngine
import com.zalrebex.pinngleme.core.model.registr.RegistrationInfo
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.lordedex.core.utils.data.DataClientApiImpl
import me.lordedex.core.utils.data.models.db.DatabaseModule
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.call.CallEntity
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.feature.chats.presentation.call.call_fragment.CallFragment
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.backend.BackendServer

/** The user and (unless not) Ann are known to the backend stand-in; the user is signed in and Ann is in the history. */
fun signedInWithAnnInTheHistory(context: Context, annIsAUser: Boolean = true) {
    if (annIsAUser) signedInToTheEngine(ME, ANN) else signedInToTheEngine(ME)
    registeredUser(context) { database ->
        database.conversationDAO().insertIgnore(ProfileEntity(idProfile = ANN, firstName = "Ann", lastName = "Lee", isLordedex = true))
        database.callsDao().insertIgnore(CallEntity(callId = "call-1", e164number = ANN, time = 1000, isVoip = true))
    }
    readyForTheCallScreen(context)
}

/** The device lets the call screen open: the microphone is granted, the screen locked. */
fun readyForTheCallScreen(context: Context) {
    shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
    // the call screen shows over the lock screen (Robolectric's keyguard fails an unlocked dismissal with no callback)
    shadowOf(context.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
    // the engine plays its call tones through MediaPlayer: here they are media of no length
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
}

fun openCallsTab(): MainLordedexMeActivity {
    val activity = Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().get()
    val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
    assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment != null })
    activity.findViewById<BottomNavigationView>(R.id.bottom_tab).selectedItemId = R.id.tabCallsFragment
    assertTrue(runUntil { screenLines(activity).any { it.contains("Ann Lee") } })
    return activity
}

/** The activity the program started last, if it is the call screen. */
fun startedCallScreen(context: Context): Intent? =
    shadowOf(context as Application).nextStartedActivity?.takeIf { it.component?.className == CallActivity::class.java.name }

/**
 * The call screens the program started, in the order it started them, once there are this many
 * (Robolectric hands the started activities back last first).
 */
fun startedCallScreens(context: Context, count: Int): List<Intent> {
    val started = ArrayList<Intent>()
    assertTrue(runUntil(20_000) {
        started += generateSequence { shadowOf(context as Application).nextStartedActivity }.toList().asReversed()
            .filter { it.component?.className == CallActivity::class.java.name }
        started.size >= count
    })
    return started
}

/** The screen the call screen shows. */
fun shownScreen(call: CallActivity): Fragment? =
    call.supportFragmentManager.findFragmentById(R.id.callNavHostFragment)!!.childFragmentManager.primaryNavigationFragment

const val ME = "37411111111"
const val ANN = "37411122233"
