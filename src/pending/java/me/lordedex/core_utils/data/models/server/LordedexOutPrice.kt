/*
 * Holds out-call pricing for one country and turns it into a display model whose strings show the
 * price per minute and the credit cost per minute.
 */
package me.lordedex.core_utils.data.models.server

import me.lordedex.core_utils.data.models.ui.LordedexOutPriceUI

data class LordedexOutPrice (
    var rate:String,
    var currencyCode: String,
    var callBack: CallBackItem,
    var outCall: CallBackItem,
    var phoneCode: String,
    var countryName: String,
    var freeMinutes: String
) {
    override fun toString(): String {
        return "LordedexOutPrice(rate='$rate', currencyCode='$currencyCode', callBack=$callBack, outCall=$outCall, phoneCode='$phoneCode', countryName='$countryName', freeMinutes='$freeMinutes')"
    }

    companion object {
        fun fromLordedexOutPriceToUI(lordedexOutPrice: LordedexOutPrice): LordedexOutPriceUI {
            val freeMinutes = lordedexOutPrice.freeMinutes
            val currencyPerMin = "${lordedexOutPrice.currencyCode}/min"
            // A price of 0.5 with currency code EUR reads "0.5 EUR/min".
            val pricePerMin = "${lordedexOutPrice.outCall.price} $currencyPerMin"
            val creditsMin = "${lordedexOutPrice.outCall.price * lordedexOutPrice.rate.toDouble()} cr/min"

            return LordedexOutPriceUI(
                countryName = lordedexOutPrice.countryName,
                minPriceCallOut = pricePerMin,
                credits = creditsMin,
                freeMinutes = freeMinutes
            )
        }

    }

}
