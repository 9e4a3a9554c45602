/*
 * Runs a balance screen that tops up through two billing channels, Google Play billing results and
 * Bazaar results, and reports to the view through one LiveData UI state plus one-shot Event
 * streams. Play purchases become LordedexPurchase objects and are validated one at a time through
 * the profile repository. Each accepted purchase is emitted as a purchase token;
 * onPurchaseConsumed or onConsumed then reload profile and balance. Bazaar purchases are matched
 * to their SkuItem and validated, and an accepted receipt is emitted as a purchase info event.
 * Every state change copies the current BalanceUiData, so _uiState must always hold a value.
 */
package me.lordedex.feature.chats.presentation.balance

import android.text.Spannable
import android.text.SpannableString
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.ui.LordedexPurchase
import presentation.BalanceUiData
import presentation.StoreLinks
import resources.ResourceManager
import resources.StringResources
import analytics.AnalyticsTracker
import repository.ProfileRepository
import bazaar.BazaarPurchaseItem
import bazaar.BazaarResult
import bazaar.SkuItem

@HiltViewModel
class BalanceViewModel @Inject constructor(
    private val resourceManager: ResourceManager,
    private val profileRepository: ProfileRepository
) : ViewModel() {

    /**
     * Seeded with a default BalanceUiData so the !! in currentUiState never meets null; each
     * update copies this value and keeps the fields not named in the copy.
     */
    private val _uiState = MutableLiveData<BalanceUiData>().apply {
        value = BalanceUiData()
    }

    private val _navigationEvents = MutableLiveData<Event<StoreLinks>>()
    private val _spannableEvents = MutableLiveData<Event<Spannable>>()

    /**
     * Receives the token of each Play purchase the backend accepted, right after the success
     * analytics event is sent.
     */
    private val _purchaseTokenEvents = MutableLiveData<Event<String>>()
    /**
     * Receives a Bazaar receipt only when validateBazaarPurchase's backend call returns ok.
     */
    private val _purchaseInfoEvents = MutableLiveData<Event<BazaarPurchaseItem>>()

    val uiState: LiveData<BalanceUiData>
        get() = _uiState

    val spannableEvents: LiveData<Event<Spannable>>
        get() = _spannableEvents

    val navigationEvents: LiveData<Event<StoreLinks>>
        get() = _navigationEvents

    val purchaseTokenEvents: LiveData<Event<String>>
        get() = _purchaseTokenEvents

    val purchaseInfoEvents: LiveData<Event<BazaarPurchaseItem>>
        get() = _purchaseInfoEvents

    /**
     * Reads the latest value that has been applied; since postValue applies later on the main
     * thread, a copy built here soon after a postValue can start from the state before that post.
     */
    private val currentUiState: BalanceUiData
        get() = _uiState.value!!

    /**
     * One coroutine handles the whole list in order, so each purchase's validation finishes before
     * the next starts. A purchase whose validation is refused leads to nothing further here.
     */
    private fun checkPurchasesOnBackend(purchases: List<LordedexPurchase>) {
        Logger.d("-> args: purchaseList: $purchases")
        viewModelScope.launch {

            for (purchase in purchases) {
                // todo show some loader?
                withContext(Dispatchers.IO) {
                    val result = withContext(Dispatchers.IO) {
                        // A null sku is sent as an empty string.
                        profileRepository.validatePurchase(
                            purchase.sku ?: "",
                            purchase.purchaseToken
                        )
                    }

                    // A refusal whose message is exactly "Payment already confirmed" still counts
                    // as success, so a purchase the backend already recorded is consumed as well.
                    if (result.isOk || result.message == "Payment already confirmed") {
                        consumePurchase(purchase)
                    }
                }
            }
        }

    }


    /**
     * Sends the success analytics event and then posts the token; postValue is used because this
     * runs on an IO thread.
     */
    private suspend fun consumePurchase(purchase: LordedexPurchase) {
        Logger.d("-> args: purchase: $purchase")
        // todo show progress
        withContext(Dispatchers.IO) {
            trackAddSuccess(purchase)
            _purchaseTokenEvents.postValue(Event(purchase.purchaseToken))
        }
    }

    /**
     * Labels the event with the sku stored by trackAddStart, or "no sku" if none was stored.
     */
    private fun trackAddCancel() {
        AnalyticsTracker.sendEvent(
            "balance_add_result",
            selectedSku ?: "no sku",
            "GOOGLE",
            "CANCEL"
        )
    }

    private fun trackAddSuccess(purchase: LordedexPurchase) {
        AnalyticsTracker.sendEvent(
            "balance_add_result",
            purchase.sku ?: "null",
            "GOOGLE",
            "SUCCESS"
        )
    }

    /**
     * Wraps the plain string in a SpannableString with no spans set.
     */
    fun showInfoText() {
        val str = resourceManager.getString(StringIds.BALANCE_INFO)
        _spannableEvents.value = Event(SpannableString(str))
    }

    /**
     * errorContent goes only to the log; the UI state gets error = null, which clears any error
     * already shown.
     */
    fun postError(errorContent: String) {
        Logger.d("-> args: errorContent: $errorContent")
        _uiState.value = currentUiState.copy(error = null)
    }

    /**
     * A null message falls back to the generic error string, and loading is always switched off;
     * postValue lets this be called from any thread.
     */
    fun showErrorMessage(message: String? = null) {
        _uiState.postValue(
            currentUiState.copy(
                error = message ?: resourceManager.getString(StringResources.GENERIC_ERROR),
                isLoading = false
            )
        )
    }

    fun setLoading(loading: Boolean) {
        _uiState.postValue(currentUiState.copy(isLoading = loading))
    }

    fun getProfileBalance() {
        // On IO, loading is switched on, the profile and then the balance are fetched, and
        // updateUI clears loading once the balance is read.
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            profileRepository.fetchProfile()
            profileRepository.fetchBalance()
            updateUI()
        }
    }

    private suspend fun updateUI() {
        // Read after fetchBalance, so it sees the freshly fetched value.
        val balance = profileRepository.getBalance()
        _uiState.postValue(
            currentUiState.copy(
                balance = balance,
                isLoading = false
            )
        )
    }

    suspend fun getUserIdBase64() = Base64Utils.encode(profileRepository.getUserId().toByteArray())

    /**
     * Written by trackAddStart and read by trackAddCancel; it keeps the last sku started and is
     * not cleared in this class.
     */
    private var selectedSku: String? = null

    fun onPurchaseConsumed(result: BillingResult, purchaseToken: String) {
        Logger.d("-> args: result: $result, purchaseToken: $purchaseToken")
        viewModelScope.launch {
            // Only OK reloads profile and balance; every other code is just logged.
            when (result.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    getProfileBalance()
                }
                else -> {
                    Logger.w("-> consumed not ok: message: ${result.debugMessage} implement response code: ${result.responseCode} here if needed")
                }
            }
        }
    }

    /**
     * A null list is ignored; each Purchase is mapped to a LordedexPurchase before backend
     * validation.
     */
    fun onPurchasesUpdated(list: List<Purchase>?) {
        list?.let { purchases ->
            checkPurchasesOnBackend(purchases.map {
                // Only the first sku of each purchase is kept; a purchase with no skus gets a null
                // sku, sent to validation as "" and to analytics as "null".
                LordedexPurchase(
                    it.purchaseToken,
                    it.developerPayload,
                    it.skus.firstOrNull()
                )
            })
        }
    }

    /**
     * true reloads the balance, false shows the generic error with loading off.
     */
    fun onConsumed(consumed: Boolean) {
        if (consumed) {
            getProfileBalance()
        } else {
            showErrorMessage()
            Logger.w("Consumption failed. Provisioning.")
        }
    }

    fun onBillingPurchaseResult(result: BillingResult, listPurchase: List<Purchase>?) {
        Logger.d("-> args: result: $result, listPurchase: $listPurchase responseCode: ${result.responseCode} model: $this")
        // ERROR and ITEM_UNAVAILABLE show errors, USER_CANCELED only sends analytics, OK goes to
        // backend validation, and any other code is logged.
        when (result.responseCode) {
            BillingClient.BillingResponseCode.ERROR -> {
                showErrorMessage()
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                showErrorMessage(resourceManager.getString(StringIds.ITEM_UNAVAILABLE))
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> trackAddCancel()
            BillingClient.BillingResponseCode.OK -> {
                // listPurchase may be null!
                listPurchase?.let { purchases ->
                    checkPurchasesOnBackend(purchases.map {
                        LordedexPurchase(
                            it.purchaseToken,
                            it.developerPayload,
                            it.skus.firstOrNull()
                        )
                    })
                } ?: Logger.d("-> here purchases list is empty - do nothing")
            }
            else -> {
                Logger.w("-> implement responseCode: ${result.responseCode} here")
            }
        }
    }

    fun trackAddStart(skuDetails: SkuDetails) {
        Logger.d("-> args: skuDetails: $skuDetails")

        // Stored so that a later cancel result can be tagged with this sku; the start event itself
        // carries the price string.
        selectedSku = skuDetails.sku
        AnalyticsTracker.sendEvent("balance_add_start", skuDetails.price, "GOOGLE")
    }

    fun validateBazaarPurchase(
        result: BazaarResult,
        purchaseInfo: BazaarPurchaseItem?,
        skuDetailsList: List<SkuItem>
    ) {
        Logger.d("validatePurchase() Purchase result:${result}, info:${purchaseInfo}")

        // Loading is cleared first for every outcome; setting value directly needs the main
        // thread.
        _uiState.value = currentUiState.copy(isLoading = false)

        // A failed result returns without showing an error.
        if (result.isFailed) {
            Logger.w("validatePurchase() Purchase FAILED")
            return
        }

        val job = purchaseInfo?.let { receipt ->
            return@let skuDetailsList.firstOrNull { skuItem -> skuItem.sku == receipt.sku }
                ?.let { skuItem ->
                    viewModelScope.launch {
                        // The price is sent as its toString, together with the currency code and
                        // the app package name.
                        val validateResult = withContext(Dispatchers.IO) {
                            profileRepository.validateBazaarPurchase(
                                resourceManager.getPackageName(),
                                skuItem.sku,
                                receipt.token,
                                skuItem.price.toString(),
                                skuItem.priceCurrencyCode
                            )
                        }

                        if (validateResult.isOk) {
                            // viewModelScope runs on the main dispatcher, so value can be set
                            // directly once withContext returns.
                            _purchaseInfoEvents.value = Event(receipt)
                        } else {
                            showErrorMessage()
                            Logger.w("-> validate failed, message:${validateResult.message}")
                        }
                    }
                }
        }

        // job is null both when the receipt is null and when no SkuItem shares its sku; for
        // example a receipt sku "a" against a list holding only "b" gives null, which also shows
        // the generic error.
        if (job == null) {
            showErrorMessage()
            Logger.w("-> purchase info null")
        }
    }
}
