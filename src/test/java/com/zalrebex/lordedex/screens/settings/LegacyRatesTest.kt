package com.zalrebex.lordedex.screens.settings

import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.RatesFragmentActivity
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHome
import com.zalrebex.pinngleme.core.model.http.CountryPricesListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer
import stubs.backend.LegacyMoreEndpoints

/**
 * Call rates: the country list comes from the rates service in the user's currency, and a
 * country's prices open on it.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyRatesTest {

    @Test
    fun countryListAndACountrysPrices() {
        LegacyMoreEndpoints.install(BackendServer.start())
        val home = openLegacyHome()
        val more = openMoreTab(home).requireView()
        // the balance brings the user's currency, which the rates are asked in
        assertTrue("balance shown", runUntil { more.findViewById<TextView>(R.id.balance_count).text.isNotEmpty() })
        more.tapLabel(R.string.rates_title)
        val rates = followTo(home, RatesFragmentActivity::class.java)

        val countries = rates.findViewById<ListView>(R.id.rates_country_list)
        assertTrue("countries listed", runUntil { countries.adapter?.count == 2 })
        pickItem(countries, "Germany")
        assertTrue("prices listed", runUntil { rates.findViewById<ListView>(R.id.choosen_country_number_info)?.adapter?.count == 2 })
        val prices = rates.findViewById<ListView>(R.id.choosen_country_number_info)
        assertEquals("Germany", rates.findViewById<TextView>(R.id.choose_country_name).text.toString())
        assertEquals("Germany mobile", (prices.adapter.getItem(1) as CountryPricesListItem).destination)
        assertTrue(countries.visibility == View.GONE)
    }
}
