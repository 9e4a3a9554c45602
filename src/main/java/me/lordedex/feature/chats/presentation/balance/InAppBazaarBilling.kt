/*
 * Sets up and uses Bazaar in-app billing for the fragment's activity, tied to the given lifecycle
 * so billing starts on create and is torn down on destroy. On create it fixes the four product
 * ids, builds an IabHelper and starts setup; a successful setup sets billingReady and immediately
 * queries the inventory. That query sends product details and any owned purchases to the listener.
 * purchase launches the purchase flow with request code 15766, so the host must forward activity
 * results to onActivityResult for the helper to finish the flow. After destroy the helper is null,
 * and every call made through it does nothing.
 */
package me.lordedex.feature.chats.presentation.balance

import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.zalrebex.lordedex.R
import bazaar.BazaarPurchaseItem
import bazaar.BazaarResult
import bazaar.IabHelper
import bazaar.Inventory
import bazaar.SkuItem
import timber.log.Timber

class InAppBazaarBilling(
    private val lifecycle: Lifecycle,
    val listener: BazaarIapListener,
    val fragment: BalanceFragment,
    private val userIdBase64: String,
) : LifecycleObserver {

    /**
     * Registers this object so the lifecycle calls the ON_CREATE and ON_DESTROY handlers below.
     */
    init {
        lifecycle.addObserver(this)
    }

    /**
     * Stays null until connectToBilling and becomes null again on destroy, which is why every use
     * goes through a safe call.
     */
    private var billingHelper: IabHelper? = null
    /**
     * Refilled by each successful inventory query, and the same list instance is handed to the
     * listener with purchase results.
     */
    private val products = ArrayList<SkuItem>()
    private lateinit var skus: List<String>
    /**
     * Set only by the setup callback, and gates queryInventory.
     */
    private var billingReady = false


    private fun createBillingHelper(): IabHelper {
        val base64EncodedPublicKey =
            "YOUR_BAZAAR_PUBLIC_KEY"

        val billingHelper = IabHelper(fragment.requireActivity(), base64EncodedPublicKey)
        return billingHelper
    }

    /**
     * Once setup has succeeded, the product id list is left as it is.
     */
    private fun loadSkus() {
        if (billingReady) {
            return
        }

        skus = listOf(
            "lordedex.inapp.consumable_0",
            "lordedex.inapp.consumable_1",
            "lordedex.inapp.consumable_2",
            "lordedex.inapp.consumable_3"
        )
    }

    private fun queryInventory() {
        if (!billingReady)
            return

        try {
            listener.onLoadingChanged(true)
            billingHelper?.queryInventoryAsync(true, skus, object : IabHelper.QueryInventoryListener {
                override fun onQueryInventoryFinished(result: BazaarResult?, inv: Inventory?) {
                    // Only an explicit failure takes this branch; a null result falls through to
                    // the success path.
                    if (result?.isFailure() == true) {
                        Timber.d("-> onQueryInventoryFinished FAILED")
                        listener.onError(fragment.resources.getString(R.string.something_bad))
                    } else {
                        // Cleared first so that repeated queries do not duplicate entries.
                        products.clear()
                        inv?.let { inventory ->
                            for (sku in skus) {
                                val skuProduct = inventory.getSkuDetails(sku)
                                if (skuProduct != null) {
                                    products.add(skuProduct)
                                }
                                // Purchases are reported inside the loop, so the listener sees
                                // only the details gathered so far: if the third id is owned, the
                                // list holds at most the details of the first three ids.
                                if (inventory.hasPurchase(sku)) {
                                    val purchase = inventory.getPurchase(sku)

                                    try {
                                        result?.let {
                                            listener.onPurchaseResult(result, purchase, products)
                                        } ?: Timber.w("-> Validate failed, result is null")
                                    } catch (e: IabHelper.IabHelperException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            // Called once after the loop, and only when the inventory is non-null.
                            listener.onProductsLoaded(products)
                            Timber.i("onQueryInventoryFinished() called with: inventory = $products")
                        }

                        Timber.i("-> onQueryInventoryFinished SUCCESS")
                    }
                }

            })
        } catch (e: IabHelper.IabHelperException) {
            listener.onLoadingChanged(false)
            e.printStackTrace()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun connectToBilling() {
        Timber.d("-> ")
        loadSkus()
        billingHelper = createBillingHelper()

        // Setup completes asynchronously; the inventory is queried only from its success branch.
        billingHelper?.startSetup(object : IabHelper.SetupListener {
            override fun onSetupFinished(result: BazaarResult) {
                if (!result.isSuccess()) {
                    billingReady = false
                    Timber.w("-> initIab bazaar iab failed to setup ")
                    listener.onError(fragment.resources.getString(R.string.something_bad))
                } else {
                    Timber.d("-> initIab bazaar iab started to setup ")
                    billingReady = true
                    queryInventory()
                }
            }
        }) ?: Timber.w("-> iab helper here is null - it must not be happened")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun disconnectFromIabHelper() {
        Timber.d("-> ")
        // Disposes and drops the helper, then unregisters so this object gets no further lifecycle
        // events.
        billingHelper?.dispose()
        billingHelper = null
        lifecycle.removeObserver(this)
    }

    fun consumePurchase(bazaarPurchase: BazaarPurchaseItem, consumeResult: (consumeAsyncSuccess: Boolean) -> Unit) {
        billingHelper?.consumeAsync(bazaarPurchase, PurchaseConsumer(consumeResult))
    }

    private class PurchaseConsumer(private val consumeResult: (consumeAsyncSuccess: Boolean) -> Unit) :
        IabHelper.ConsumeListener {


        /**
         * The listener receives only the success flag; the purchase itself is just logged.
         */
        override fun onConsumeFinished(purchase: BazaarPurchaseItem?, result: BazaarResult) {
            consumeResult.invoke(result.isSuccess())
            Timber.d("consumeAsync result, purchase: ${purchase},result: ${result}.")
        }
    }


    /**
     * Only request code 15766 is passed to the helper, and it must match the code used in
     * purchase.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            15766 -> {
                billingHelper?.handleActivityResult(requestCode, resultCode, data)
            }
            else -> Timber.i("-> handleActivityResult requestCode: $requestCode,resultCode: $resultCode, data: $data")
        }
    }

    /**
     * The purchase outcome reaches the listener together with the current product list, which
     * stays empty until an inventory query has filled it.
     */
    fun purchase(sku: String) {
        billingHelper?.launchPurchaseFlow(
            fragment.requireActivity(),
            sku,
            15766,
            object : IabHelper.PurchaseListener {
                override fun onPurchaseFinished(result: BazaarResult, purchase: BazaarPurchaseItem?) {
                    listener.onPurchaseResult(result, purchase, products)
                }
            }, userIdBase64
        )
    }

}
