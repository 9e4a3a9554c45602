package me.lordedex.feature.chats.presentation.balance

import android.view.View
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import me.lordedex.feature.chats.presentation.more.TabMoreTest
import me.lordedex.feature.chats.presentation.more.TabMoreTest.Companion.shown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The balance screen shows the balance the backend keeps; a Google Play purchase answers unpaid
 * (this host has no Play Store), so the balance stays.
 */
@RunWith(RobolectricTestRunner::class)
class BalanceTest {

    @Test
    fun balanceShowsTheBackendBalanceAndPurchasesAnswerUnpaid() {
        val activity = TabMoreTest.startOnMoreTab()
        activity.findViewById<View>(R.id.tvLordedexOut).performClick()
        assertTrue(runUntil { shown(activity) is BalanceFragment })
        assertTrue(runUntil { screenLines(activity).any { it.contains("#tvBalance \"12.50 USD\"") } })

        runUntil(2_000) { false }
        activity.findViewById<View>(R.id.cvPurchase5).performClick()

        assertTrue(runUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.error_purchase_not_available) })
        assertTrue(screenLines(activity).any { it.contains("#tvBalance \"12.50 USD\"") })
        assertEquals(12.5, stubs.backend.ProfileEndpoints.balance(TabMoreTest.NUMBER), 0.0)
    }
}
