package com.zalrebex.lordedex.screens.settings

import android.widget.EditText
import com.zalrebex.lordedex.BuyCreditActivity
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.BaseFragmentActivity
import com.zalrebex.lordedex.screens.LegacyHomeTest.Companion.NUMBER
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.ProfileEndpoints

/**
 * The More tab's balance comes from the backend; buying credit takes a promo card, which the
 * backend adds to the balance, and an unknown card shows the promo screen's error.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyBalanceTest {

    @Test
    fun balanceShownUnknownPromoCardRefusedKnownOneAddsCredit() {
        val buy = openBuyCredit()
        val refused = enterPromoCode(buy, "NOSUCHCARD")
        assertTrue("error shown", runUntil { lastToastText() == refused.getString(R.string.settings_promo_code_incorrect_server_alert_text) })
        assertTrue("promo screen stays", !refused.isFinishing)
        assertEquals(12.5, ProfileEndpoints.balance(NUMBER), 0.0)

        val promo = enterPromoCode(buy, "SPRING2026")
        assertTrue("success shown", runUntil { lastToastText() == promo.getString(R.string.settings_promo_code_success_alert_title) })
        assertTrue("promo screen closed", promo.isFinishing)
        assertEquals(17.5, ProfileEndpoints.balance(NUMBER), 0.0)
    }

    private fun enterPromoCode(buy: BuyCreditActivity, code: String): BaseFragmentActivity {
        buy.window.decorView.tapLabel(R.string.promo_code_fragment_title)
        val promo = followTo(buy, BaseFragmentActivity::class.java)
        runUntil(300) { false }
        promo.findViewById<EditText>(R.id.code_place_holder).setText(code)
        promo.window.decorView.tap(promo.getString(R.string.doneText))
        return promo
    }
}
