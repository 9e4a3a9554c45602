package com.zalrebex.lordedex.screens.phone

import android.content.Intent
import android.net.Uri
import android.widget.EditText
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.CallActivity
import com.zalrebex.lordedex.screens.HomeActivity
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHomeForCalls
import com.zalrebex.lordedex.screens.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer
import stubs.backend.CallEndpoints
import stubs.backend.ProfileEndpoints

/**
 * A tel: link opens the legacy CallActivity, which brings the number to the home screen's dialer,
 * from where it is called out.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyTelLinkTest {

    @Test
    fun aTelLinkFillsTheDialerWhichCallsTheNumber() {
        val home = openLegacyHomeForCalls()
        CallEndpoints.install(BackendServer.current())
        ProfileEndpoints.setBalance(LegacyCallsTest.ME, 5.0)

        val link = Intent(Intent.ACTION_VIEW, Uri.parse("tel:+44 (20) 7123-4567")).addCategory(Intent.CATEGORY_BROWSABLE)
        val target = home.packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(CallActivity::class.java.name, target.name)
        val opened = Robolectric.buildActivity(CallActivity::class.java, link.setClassName(home, target.name)).setup().get()
        val homeAgain = followTo(opened, HomeActivity::class.java)
        val dialer = followTo(homeAgain, ScreenDialerActivity::class.java)
        val number = dialer.findViewById<EditText>(R.id.screen_tab_dialer_editText_number)
        assertTrue("the link's number", runUntil { number.text.toString().filter { it.isDigit() } == LegacyCallsTest.PHONE.drop(1) })

        val call = callOut(dialer)
        call.window.decorView.tap(call.getString(R.string.call_hang_up))
        assertTrue("ended", runUntil { call.isFinishing })
    }

    @Test
    fun aTelLinkWithExtrasFillsTheDialerAndCallsNothingElse() {
        val home = openLegacyHomeForCalls()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("tel:+44 (20) 7123-4567")).addCategory(Intent.CATEGORY_BROWSABLE)
            .putExtra("android.telecom.extra.START_CALL_WITH_SPEAKERPHONE", false)
        val toasts = ShadowToast.shownToastCount()
        val opened = Robolectric.buildActivity(CallActivity::class.java, link.setClassName(home, CallActivity::class.java.name)).setup().get()
        assertEquals("no call to a bare +", toasts, ShadowToast.shownToastCount())
        val dialer = followTo(followTo(opened, HomeActivity::class.java), ScreenDialerActivity::class.java)
        val number = dialer.findViewById<EditText>(R.id.screen_tab_dialer_editText_number)
        assertTrue("the link's number", runUntil { number.text.toString().filter { it.isDigit() } == LegacyCallsTest.PHONE.drop(1) })
    }
}
