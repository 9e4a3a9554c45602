package presentation

import android.net.Uri

/**
 * The balance screen's state; balance is the text the server gives for the profile's balance.
 */
data class BalanceUiData(
    val balance: String? = null,
    override val error: String? = null,
    override val isLoading: Boolean = false
) : UiData {

    val balanceText: String? get() = balance
}

/**
 * A store page: the store app's deep link and the web page that stands for it.
 */
class StoreLinks(private val deepLink: Uri, private val webLink: Uri) {

    fun getDeepLink(): Uri = deepLink

    fun getWebLink(): Uri = webLink
}
