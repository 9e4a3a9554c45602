package com.zalrebex.lordedex.screens.recent

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.BaseFragmentActivitySingle
import com.zalrebex.lordedex.screens.CallHistoryActivity
import com.zalrebex.lordedex.screens.LegacyHomeTest
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHomeForCalls
import com.zalrebex.lordedex.screens.phone.ScreenDialerActivity
import com.zalrebex.lordedex.screens.phone.callOut
import com.zalrebex.lordedex.screens.ringFrom
import com.zalrebex.lordedex.screens.tap
import com.zalrebex.lordedex.screens.tappable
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
 * The calls tab: a call the user missed is listed, its info opens and its history is deleted;
 * a call the user makes from the tab's dialer is listed then.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyRecentsTest {

    @Test
    fun aMissedCallIsListedItsInfoOpensItIsDeletedAndACallMadeIsListed() {
        val home = openLegacyHomeForCalls()
        CallEndpoints.install(BackendServer.current())
        ProfileEndpoints.setBalance(LegacyHomeTest.NUMBER, 5.0)
        ringFrom(FRIEND, "missed-1", hangUp = true)

        home.window.decorView.tap(home.getString(R.string.indicator_recent))
        val list = home.findViewById<RecyclerView>(R.id.recycler_view_tab_recent)
        assertTrue("listed", runUntil { list.childCount == 1 && list.texts().any { FRIEND in it.filter(Char::isDigit) } })
        list.tap("+$FRIEND")
        val info = followTo(home, BaseFragmentActivitySingle::class.java)
        assertTrue("info", runUntil { info.supportFragmentManager.fragments.any { it is ScreenRecentInfo && it.isResumed } })
        // its calls history lists the missed call under its title
        info.window.decorView.tap(info.getString(R.string.legacy_home_calls_history))
        val history = followTo(info, CallHistoryActivity::class.java).window.decorView
        assertTrue("history", runUntil { history.texts().containsAll(listOf(info.getString(R.string.legacy_home_calls_history), info.getString(R.string.status_missed))) })
        info.finish()

        list.tappable("+$FRIEND").performLongClick()
        lateinit var options: DeleteOptionsDialog
        assertTrue("options", runUntil { home.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<DeleteOptionsDialog>().firstOrNull()?.also { options = it }?.view != null })
        options.requireView().tap(home.getString(R.string.legacy_home_delete_call_history))
        assertTrue("asked", runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue("deleted", runUntil { list.childCount == 0 && home.getString(R.string.no_recent_title) in home.window.decorView.texts() })

        // a number called out from the tab's dialer is listed as the call made
        home.window.decorView.tap(home.getString(R.string.search_view_dialer))
        val dialer = followTo(home, ScreenDialerActivity::class.java)
        dialer.findViewById<EditText>(R.id.screen_tab_dialer_editText_number).setText(PHONE)
        val call = callOut(dialer)
        assertTrue("in call", runUntil { call.window.decorView.texts().any { it.matches(Regex("\\d\\d(:\\d\\d)+")) } })
        call.window.decorView.tap(call.getString(R.string.call_hang_up))
        assertTrue("the call made listed", runUntil { call.isFinishing && list.childCount == 1 && list.texts().let { t -> t.any { PHONE.filter(Char::isDigit) in it.filter(Char::isDigit) } && t.any { home.getString(R.string.call_out) in it } } })

        // a second call is listed below the first, each row on the screen
        ringFrom(FRIEND, "missed-2", hangUp = true)
        assertTrue("two calls", runUntil { list.childCount == 2 })
        assertTrue("both shown", listOf("+$FRIEND", home.getString(R.string.call_out)).all { list.tappable(it).bottom <= list.height })

        // the number called out then rings and is missed: its row shows that latest call
        ringFrom(PHONE.filter(Char::isDigit), "missed-3", hangUp = true)
        assertTrue("latest call shown", runUntil { list.childCount == 2 && list.texts().none { home.getString(R.string.call_out) in it } })
    }

    companion object {
        const val FRIEND = "12015550100"
        const val PHONE = "+442071234567"
    }
}
