package com.zalrebex.lordedex.screens.phone

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.CallingFragmentActivity
import com.zalrebex.lordedex.screens.contacts.NumbersBottomSheet
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHomeForCalls
import com.zalrebex.lordedex.screens.tap
import com.zalrebex.lordedex.screens.texts
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.CallEndpoints
import stubs.backend.ProfileEndpoints

/**
 * Calls from the home screen: the calls tab's button opens the dialer, which shows the backend's
 * price of a call out and, paid by the balance, places it.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyCallsTest {

    @Test
    fun theDialerShowsTheCallOutPriceAndPlacesAPaidCall() {
        val home = openLegacyHomeForCalls()
        CallEndpoints.install(BackendServer.current())
        ProfileEndpoints.setBalance(ME, 5.0)

        home.window.decorView.tap(home.getString(R.string.indicator_recent))
        home.window.decorView.tap(home.getString(R.string.search_view_dialer))
        val dialer = followTo(home, ScreenDialerActivity::class.java)
        dialer.findViewById<EditText>(R.id.screen_tab_dialer_editText_number).setText(PHONE)

        val call = callOut(dialer)
        // the clock of the call runs once it is answered and its audio flows
        assertTrue("in call", runUntil { call.window.decorView.texts().any { it.matches(Regex("\\d\\d(:\\d\\d)+")) } })
        call.window.decorView.tap(call.getString(R.string.call_hang_up))
        assertTrue("ended", runUntil { call.isFinishing })
    }

    companion object {
        const val ME = com.zalrebex.lordedex.screens.LegacyHomeTest.NUMBER
        const val PHONE = "+442071234567"
    }
}

/** The dialer's number called out of Lordedex: the call options, the backend's price, paid, and the call screen. */
fun callOut(dialer: ScreenDialerActivity): CallingFragmentActivity {
    dialer.window.decorView.tap(dialer.getString(R.string.dialer_call))
    lateinit var options: View
    assertTrue("call options", runUntil { dialer.supportFragmentManager.fragments.filterIsInstance<NumbersBottomSheet>().firstOrNull()?.view?.also { options = it } != null })
    options.tap(dialer.getString(R.string.call_out))
    assertTrue("price shown", runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { it.isShowing && it.window!!.decorView.texts().any { text -> "0.050" in text } } == true })
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    return followTo(dialer, CallingFragmentActivity::class.java)
}
