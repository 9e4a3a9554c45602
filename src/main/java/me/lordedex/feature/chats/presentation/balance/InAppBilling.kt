/*
 * Wraps a Google Play Billing Library client for one-time ("inapp") products and ties it to the
 * given lifecycle. On create it builds the client with pending purchases enabled and a listener
 * that forwards purchase updates, then connects. When setup finishes it requests details for the
 * five product ids, caches them by id, and reports the purchases the account already holds. A
 * purchase button id is resolved through the companion maps to an id, then to cached details, then
 * to flow params, so launchPurchaseFlow works only after details have arrived. Consume results,
 * updates and loaded details all go back through IapListener, and on destroy the connection is
 * ended and the observer removed.
 */
package me.lordedex.feature.chats.presentation.balance

import android.app.Activity
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.zalrebex.lordedex.R
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import java.util.HashMap
import timber.log.Timber
import java.util.Locale
import me.lordedex.core.utils.data.models.ui.PurchaseSkuDetails

class InAppBilling(
    val lifecycle: Lifecycle,
    val listener: IapListener,
    private val context: Context
) : LifecycleObserver {

    init {
        lifecycle.addObserver(this)
    }

    /**
     * Keyed by product id string and filled only by cacheSkuDetails; a later entry for the same id
     * replaces the earlier one, and the map is never cleared.
     */
    private val skuDetailsMap = HashMap<String, SkuDetails>()
    private var billingClient: BillingClient? = null


    /**
     * Returns null when the button has no mapped id or that id's details are not cached yet.
     */
    private fun buildFlowParams(buttonId: Int): BillingFlowParams? {
        Timber.d("-> args: buttonId: $buttonId")
        val skuDetails = getSkuDetails(buttonId)
        skuDetails?.let {
            val builder = BillingFlowParams.newBuilder()
            builder.setSkuDetails(skuDetails)
            val flowParams = builder.build()
            if (flowParams != null) {
                return flowParams
            }
        }
        Timber.w("-> sku details not found for buttonId: $buttonId")
        return null
    }

    //Establish a connection
    private fun startConnection(client: BillingClient) {
        client.startConnection(object : BillingClientStateListener {

            // Both steps run on every completed setup; the held-purchases list is read from the
            // billingClient field and may be null.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                querySkuDetails()
                listener.onPurchasesQueried(billingClient?.queryPurchases("inapp")?.purchasesList)
            }


            override fun onBillingServiceDisconnected() {
                Timber.d("-> ")
                // The state comparison is an exact match, so the client reconnects only in
                // CREATED; in STARTED or RESUMED the disconnect is only logged.
                val state = lifecycle.currentState
                when (state) {
                    Lifecycle.State.CREATED -> {
                        // Passing this reuses the same state listener, so a later disconnect goes
                        // through this check again.
                        billingClient?.startConnection(this)
                    }
                    else -> Timber.w("-> connection not started for Lifecycle.State: $state")
                }
            }
        })
    }

    private fun createBillingClient(): BillingClient {
        Timber.d("-> ")
        // Every purchase update, failures and a null list included, is passed to the listener
        // unchanged.
        return BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(object : PurchasesUpdatedListener {
                override fun onPurchasesUpdated(
                    billingResult: BillingResult,
                    purchases: MutableList<Purchase>?
                ) {
                        listener.onPurchasesUpdated(billingResult, purchases)
                }

            })
            .build()
    }

    private fun cacheSkuDetails(skuDetailsList: List<SkuDetails>?) {
        Timber.i("-> args: skuDetailsList: $skuDetailsList")
        // A null list leaves the cache as it is.
        skuDetailsList?.let {
            for (skuDetails in skuDetailsList) {
                val sku = skuDetails.sku
                skuDetailsMap[sku] = skuDetails
            }
        }

        Timber.i("-> result: skuDetailsMap: $skuDetailsMap")
    }

    private fun querySkuDetails() {
        val params = SkuDetailsParams.newBuilder()
        // skuNames holds the lowercased enum names, for example ONE becomes "one".
        params.setSkusList(skuNames)
        params.setType(BillingClient.SkuType.INAPP) // "inapp" for one-time purchases
        val skuParams = params.build()

        billingClient?.querySkuDetailsAsync(skuParams, object : SkuDetailsResponseListener {

            override fun onSkuDetailsResponse(
                billingResult: BillingResult,
                skuDetailsList: MutableList<SkuDetails>?
            ) {
                val responseCode = billingResult.responseCode
                // Only an OK response with a non-null list updates the cache and notifies the
                // listener; any other code only logs, and the earlier cache is kept.
                when (responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        skuDetailsList?.let {
                            cacheSkuDetails(skuDetailsList)
                            listener.onSkuDetailsLoaded(skuDetailsList)
                        } ?: run {
                            Timber.d("-> empty SKU's list - do nothing")
                        }

                    }
                    else -> {
                        Timber.w("-> implement responseCode: $responseCode here if needed")
                    }
                }

            }


        })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun connectToBilling() {
        Timber.d("-> ")
        billingClient = createBillingClient()
        // A connection is started only when the client is not ready yet.
        billingClient?.let { client ->
            if (!client.isReady) {
                startConnection(client)
            } else {
                Timber.d("-> almost ready")
            }
        } ?: Timber.w("-> billingClient here is null - it must not be happened")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun disconnectFromBillingServer() {
        Timber.d("-> ")
        billingClient?.endConnection()
        billingClient = null
        lifecycle.removeObserver(this)
    }

    /**
     * Does nothing when billingClient is null; otherwise the listener receives the consume result
     * together with the token.
     */
    fun consumePurchase(purchaseToken: String) {
        Timber.d("-> args: purchaseToken: $purchaseToken")
        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
        val consumeResponseListener =
            ConsumeResponseListener { billingResult, outToken ->
                listener.onPurchaseConsumed(billingResult, outToken)
            }
        billingClient?.consumeAsync(consumeParams, consumeResponseListener)
    }


    /**
     * Two lookups: an unmapped button gives a null id, and that lookup then returns null, as does
     * an id whose details have not loaded.
     */
    fun getSkuDetails(buttonId: Int): SkuDetails? {
        val skuString = buttonIdToSku[buttonId]
        val skuDetails = skuDetailsMap[skuString]
        Timber.i("-> args: buttonId: $buttonId skuString: $skuString skuDetails: $skuDetails")
        return skuDetails
    }

    fun launchPurchaseFlow(activity: Activity, buttonId: Int) {
        Timber.d("-> args: buttonId: $buttonId")
        // Binding the field to a local lets the else branch use a non-null client.
        when (val client = billingClient) {
            null -> {
                Timber.e("-> billingClient is null here - must init before")
            }
            else -> {
                val flowParams = buildFlowParams(buttonId)
                if (flowParams != null) {
                    val responseCode = client.launchBillingFlow(activity, flowParams)
                    Timber.d("-> launch billing flow code/message: ${responseCode.responseCode}/${responseCode.debugMessage}")
                    when (responseCode.responseCode) {
                        // When the item is already owned, details are queried again to refresh the
                        // cache. Other codes, OK included, are only logged, because the purchase
                        // outcome arrives through the PurchasesUpdatedListener set on the client.
                        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                            Timber.d("-> ITEM_ALREADY_OWNED")
                            querySkuDetails()
                        }
                        else -> {
                            Timber.w("-> implement responseCode: ${responseCode.responseCode} here")
                        }
                    }
                } else {
                    Timber.e("-> unable build flow params from id: $buttonId")
                }
            }
        }

    }


    /**
     * Any enum value missing from skuToButtonId falls back to buttonBuyOne.
     */
    fun getButtonId(sku: PurchaseSkuDetails): Int {
        val result = skuToButtonId[sku]
        Timber.d("-> args: sku: $sku result: $result")
        return result ?: R.id.buttonBuyOne
    }

    companion object {

        /**
         * Locale.US keeps the ids independent of the device locale; under a Turkish locale, FIFTY
         * would otherwise lowercase to a dotless "fıfty".
         */
        private val skuNames: ArrayList<String> =
            arrayListOf(
                PurchaseSkuDetails.ONE.name.lowercase(Locale.US),
                PurchaseSkuDetails.FIVE.name.lowercase(Locale.US),
                PurchaseSkuDetails.TEN.name.lowercase(Locale.US),
                PurchaseSkuDetails.TWENTY.name.lowercase(Locale.US),
                PurchaseSkuDetails.FIFTY.name.lowercase(Locale.US),
            )

        /**
         * Must stay consistent with skuNames and with skuToButtonId below, since lookups go
         * through both directions.
         */
        private val buttonIdToSku =
            mapOf(
                R.id.buttonBuyOne to PurchaseSkuDetails.ONE.name.lowercase(Locale.US),
                R.id.buttonBuyFive to PurchaseSkuDetails.FIVE.name.lowercase(Locale.US),
                R.id.buttonBuyTen to PurchaseSkuDetails.TEN.name.lowercase(Locale.US),
                R.id.buttonBuyTwenty to PurchaseSkuDetails.TWENTY.name.lowercase(Locale.US),
                R.id.buttonBuyFifty to PurchaseSkuDetails.FIFTY.name.lowercase(Locale.US)
            )

        /**
         * The inverse of buttonIdToSku, keyed by enum value instead of by lowercased name.
         */
        private val skuToButtonId =
            mapOf(
                PurchaseSkuDetails.ONE to R.id.buttonBuyOne,
                PurchaseSkuDetails.FIVE to R.id.buttonBuyFive,
                PurchaseSkuDetails.TEN to R.id.buttonBuyTen,
                PurchaseSkuDetails.TWENTY to R.id.buttonBuyTwenty,
                PurchaseSkuDetails.FIFTY to R.id.buttonBuyFifty
            )
    }

}
