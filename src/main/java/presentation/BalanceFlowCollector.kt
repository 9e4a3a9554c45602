package presentation

import androidx.lifecycle.Lifecycle
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import appstore.AppStoreProvider
import bazaar.BazaarPurchaseItem
import bazaar.BazaarResult
import bazaar.SkuItem
import me.lordedex.core.utils.data.models.app.AppStore
import me.lordedex.feature.chats.presentation.balance.BalanceFragment
import me.lordedex.feature.chats.presentation.balance.BalanceViewModel
import me.lordedex.feature.chats.presentation.balance.BazaarIapListener
import me.lordedex.feature.chats.presentation.balance.IapListener
import me.lordedex.feature.chats.presentation.balance.InAppBazaarBilling
import me.lordedex.feature.chats.presentation.balance.InAppBilling

/**
 * Creates the billing client of the store the app comes from, bound to the screen's lifecycle,
 * with listeners that hand every billing result to the view model.
 */
class BalanceFlowCollector(
    private val lifecycle: Lifecycle,
    private val fragment: BalanceFragment,
    private val viewModel: BalanceViewModel
) {

    suspend fun awaitBillingClient(): Any? = when (AppStoreProvider.current()) {
        AppStore.Google -> InAppBilling(lifecycle, googleListener, fragment.requireContext())
        AppStore.Bazaar -> InAppBazaarBilling(lifecycle, bazaarListener, fragment, viewModel.getUserIdBase64())
        else -> null
    }

    private val googleListener = object : IapListener {
        override fun onPurchasesQueried(purchases: List<Purchase>?) = viewModel.onPurchasesUpdated(purchases)

        override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) =
            viewModel.onBillingPurchaseResult(result, purchases)

        override fun onSkuDetailsLoaded(skuDetails: List<SkuDetails>) = viewModel.setLoading(false)

        override fun onPurchaseConsumed(result: BillingResult, purchaseToken: String) =
            viewModel.onPurchaseConsumed(result, purchaseToken)
    }

    private val bazaarListener = object : BazaarIapListener {
        override fun onLoadingChanged(loading: Boolean) = viewModel.setLoading(loading)

        override fun onError(message: String) = viewModel.showErrorMessage(message)

        override fun onPurchaseResult(result: BazaarResult, purchase: BazaarPurchaseItem?, products: List<SkuItem>) =
            viewModel.validateBazaarPurchase(result, purchase, products)

        override fun onProductsLoaded(products: List<SkuItem>) = fragment.showPurchaseItems(products)
    }
}
