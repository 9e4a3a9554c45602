package com.zalrebex.lordedex.screens.settings

import android.widget.ListView
import com.android.billingclient.api.BillingClient
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.InAppGooglePayActivity
import com.zalrebex.lordedex.screens.LegacyHomeTest.Companion.NUMBER
import com.zalrebex.lordedex.screens.followTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.backend.ProfileEndpoints

/**
 * Buying credit through Google Play answers unpaid: the purchase limit allows buying, but the
 * in-app billing helper offers no product; the Play Billing screen's chosen amount is answered
 * cancelled by the Play Store's billing service (its stand-in), so nothing is bought and the
 * balance stays.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyGooglePlayTest {

    @Test
    fun googlePlayAnswersUnpaid() {
        val buy = openBuyCredit()
        // the purchase limit allows buying, but Google Play offers no product here
        val products = buy.findViewById<ListView>(R.id.buy_credit_list)
        assertTrue("Play list shown", runUntil { products.isShown && products.adapter != null })
        assertEquals(0, products.adapter.count)

        buy.window.decorView.tapLabel(R.string.legacy_more_buy_with_google_play)
        val play = followTo(buy, InAppGooglePayActivity::class.java)
        // $5, tapped until the service's SKU details reached the screen, is answered unpaid
        val unpaid = "Unable to buy item, Error response code: ${BillingClient.BillingResponseCode.USER_CANCELED}"
        assertTrue("purchase unpaid", runUntil {
            play.window.decorView.tapLabel(R.string.payment_amount_five)
            ShadowLog.getLogsForTag("BillingClient").any { it.msg == unpaid }
        })
        val started = generateSequence { shadowOf(play.application).nextStartedActivity }.toList()
        assertTrue("no billing flow", started.none { it.component?.className?.startsWith("com.android.billingclient") == true })
        assertTrue("nothing bought", Engine.getInstance().storageService.pendingPurchases.isNullOrEmpty())
        assertEquals(12.5, ProfileEndpoints.balance(NUMBER), 0.0)
    }
}
