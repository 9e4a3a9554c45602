/*
 * Holds one price entry as read from JSON and turns it into display strings for the UI model. The
 * companion's converter formats outCall's price twice, once in the entry's currency per minute and
 * once as credits per minute scaled by rate. countryName and freeMinutes pass through unchanged.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass
import me.lordedex.core.utils.data.models.ui.LordedexOutPriceUI

@JsonClass(generateAdapter = true)
data class LordedexOutPrice(
  var rate: String,
  var currencyCode: String,
  var callBack: CallBackItem,
  var outCall: CallBackItem,
  var phoneCode: String,
  var countryName: String,
  var freeMinutes: String
) {
  override fun toString(): String {
    return "LordedexOutPrice(rate='$rate', currencyCode='$currencyCode', callBack=$callBack, outCall=$outCall, " +
      "phoneCode='$phoneCode', countryName='$countryName', freeMinutes='$freeMinutes')"
  }

  companion object {
    fun fromLordedexOutPriceToUI(lordedexOutPrice: LordedexOutPrice): LordedexOutPriceUI {
      val freeMinutes = lordedexOutPrice.freeMinutes
      val pppCurrencyUnit = "${lordedexOutPrice.currencyCode}/min"
      val pppCurrency = StringBuilder()
        .append(lordedexOutPrice.outCall.price)
        .append(" ")
        .append(pppCurrencyUnit)
      val pppCreditUnit = "cr/min"
      val pppCredit = StringBuilder()
        .append(lordedexOutPrice.outCall.price * lordedexOutPrice.rate.toDouble())
        .append(" ")
        .append(pppCreditUnit)
      return LordedexOutPriceUI(
        lordedexOutPrice.countryName,
        pppCurrency.toString(),
        pppCredit.toString(),
        freeMinutes
      )
    }
  }
}
