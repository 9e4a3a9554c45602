package com.zalrebex.lordedex.screens.phone

import android.app.NotificationManager
import android.view.View
import android.view.MotionEvent
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.CallingFragmentActivity
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHomeForCalls
import com.zalrebex.lordedex.screens.tap
import com.zalrebex.lordedex.screens.ringFrom
import com.zalrebex.lordedex.screens.tappable
import com.zalrebex.lordedex.screens.texts
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * Calls to the user: the signalling server announces a friend's call, the incoming call screen
 * shows it, and it is answered (then hung up) or declined.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyIncomingCallTest {

    @Test
    fun anIncomingCallIsAnsweredAndAnotherDeclined() {
        val home = openLegacyHomeForCalls()
        // the user leaves the app and comes back to it
        ReflectionHelpers.getField<ActivityController<*>>(shadowOf(home), "controller").pause().stop().restart().resume()
        val started = shadowOf(home.application)
        while (started.nextStartedActivity != null) continue

        ringFrom(FRIEND, "in-call-1")
        runUntil(500) { false }
        // the engine's call screen and the home screen's, once
        val opened = generateSequence { started.nextStartedActivity }.filter { it.component?.className == CallingFragmentActivity::class.java.name }.toList()
        assertEquals(2, opened.size)
        var call = Robolectric.buildActivity(CallingFragmentActivity::class.java, opened[0]).setup().get()
        assertTrue("incoming", runUntil { call.supportFragmentManager.fragments.any { it is ScreenIncomingCall && it.isResumed } })
        tap(call.window.decorView.tappable(call.getString(R.string.answer)))
        assertTrue("answered", runUntil { call.window.decorView.texts().any { it.matches(Regex("\\d\\d(:\\d\\d)+")) } })
        call.window.decorView.tap(call.getString(R.string.call_hang_up))
        assertTrue("ended", runUntil { call.isFinishing })

        ringFrom(FRIEND, "in-call-2")
        call = followTo(home, CallingFragmentActivity::class.java)
        assertTrue("incoming", runUntil { call.supportFragmentManager.fragments.any { it is ScreenIncomingCall && it.isResumed } })
        // the ringing notification's Decline, tapped once the call has already ended
        val notification = shadowOf(call.getSystemService(NotificationManager::class.java)).getNotification(19833892)
        val notificationDecline = notification.actions.single { it.title.toString() == call.getString(R.string.decline_btn) }.actionIntent
        tap(call.window.decorView.tappable(call.getString(R.string.decline_btn)))
        assertTrue("declined", runUntil { call.isFinishing })
        assertEquals(0, LordedexMeAVSession.getSize())
        notificationDecline.send()
        runUntil(500) { false }
        assertEquals(0, LordedexMeAVSession.getSize())
    }

    private fun tap(view: View) {
        val time = android.os.SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    companion object {
        const val FRIEND = "12015550100"
    }
}
