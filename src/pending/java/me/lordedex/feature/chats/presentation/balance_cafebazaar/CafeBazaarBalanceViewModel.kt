/*
 * The view model backs a balance screen with in-app billing. On construction it seeds a default
 * UiState, starts billing setup and reloads the profile balance on the IO dispatcher. Once setup
 * succeeds, it queries the inventory for a fixed list of product ids and collects their details
 * into purchases. Any product already owned is passed to validatePurchase, which sends it to the
 * repository, consumes it once accepted, and then reloads the balance. Every screen update goes
 * through uiLiveData with copy, so each step changes only the fields it names.
 */
package me.lordedex.feature.chats.presentation.balance_cafebazaar

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import state.UiState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import logging.Logger

import resources.ResourceManager

import strings.R

import profile.ProfileRepository

import billing.BazaarPurchaseItem
import billing.IabHelper
import billing.IabResult
import billing.Inventory
import billing.SkuItem

class CafeBazaarBalanceViewModel(
    val resourceManager: ResourceManager,
    val repository: ProfileRepository,
) : ViewModel() {

    private var iabHelper: IabHelper? = null
    private var isIabReady = false
    val skuIds = ArrayList<String>()
    val purchases = ArrayList<SkuItem>()
    private val uiLiveData = MutableLiveData<UiState>()
    /**
     * Reading this before uiLiveData holds a value would throw, so init must set the value before
     * anything reads it.
     */
    private val uiState get() = uiLiveData.value!!
    private val purchasesLiveData = MutableLiveData<List<SkuItem>>()

    init {
        // Must run before setupIab and getProfileBalance, because both reach uiState through the
        // non-null assertion.
        uiLiveData.value = UiState()
        setupIab()
        getProfileBalance()
    }

    private fun getProfileBalance() {
        // Refreshing and fetching happen on IO, while doProgress and updateUI move to Main before
        // writing LiveData.
        viewModelScope.launch(Dispatchers.IO) {
            Logger.debug("-> getProfileBalance")
            doProgress(true)
            repository.refreshProfile()
            repository.fetchBalance()
            updateUI()
        }
    }

    private fun setupIab() {
        // Once setup has succeeded, a repeated call neither resets the id list nor starts setup
        // again.
        if (isIabReady) return
        skuIds.clear()
        skuIds.addAll(
            listOf(
                "lordedex.inapp.consumable_0",
                "lordedex.inapp.consumable_1",
                "lordedex.inapp.consumable_2",
                "lordedex.inapp.consumable_3",
            )
        )

        iabHelper = resourceManager.iabHelper
        // isIabReady is set only inside this callback, so the inventory query starts only after
        // setup reports success.
        iabHelper?.startSetup { result ->
            isIabReady = when {
                result.isSuccess -> {
                    Logger.debug("-> initIab bazaar iab started to setup ")
                    true
                }
                else -> {
                    Logger.debug("-> initIab bazaar iab failed to setup ")
                    false
                }
            }
            if (isIabReady) queryIab()
        }
    }

    private fun queryIab() {
        if (!isIabReady) return

        uiLiveData.value = uiState.copy(isLoading = true)
        iabHelper?.queryInventoryAsync(
            true,
            skuIds
        ) { result: IabResult?, inventory: Inventory? ->
            when {
                // A null result is not treated as a failure and falls through to the success
                // branch, but owned items then skip validation because validatePurchase needs a
                // result.
                result?.isFailure == true -> {
                    Logger.debug("-> onQueryInventoryFinished FAILED")
                    uiLiveData.value = uiState.copy(
                        isLoading = false,
                        message = resourceManager.getString(R.string.inventory_query_failed),
                    )
                }
                else -> {
                    // The list is rebuilt on each query. For each sku, details are added before
                    // its purchase is checked, so validatePurchase can find the matching item by
                    // sku.
                    purchases.clear()
                    inventory?.let {
                        skuIds.forEach { skuId ->
                            inventory.getSkuDetails(skuId)?.let { purchases.add(it) }
                            if (inventory.hasPurchase(skuId)) {
                                val purchase: BazaarPurchaseItem? = inventory.getPurchase(skuId)
                                result?.let {
                                    validatePurchase(result, purchase)
                                } ?: Logger.warn("-> Validate failed, result is null")
                            }
                        }
                        purchasesLiveData.value = purchases
                        // doProgress is a suspend function, so a coroutine is launched here to
                        // clear the loading flag.
                        viewModelScope.launch { doProgress(false) }
                        Logger.info("onQueryInventoryFinished() called with: inventory = $purchases")
                    }
                    Logger.info("-> onQueryInventoryFinished SUCCESS")
                }
            }
        }
    }

    /**
     * The balance is read on the caller's dispatcher, which is IO when called from
     * getProfileBalance. Only the LiveData write switches to Main.
     */
    private suspend fun updateUI() {
        val balance = repository.getBalance()
        withContext(Dispatchers.Main) {
            uiLiveData.value = uiState.copy(
                balance = balance,
                isLoading = false,
            )
        }
    }

    private suspend fun doProgress(isLoading: Boolean) =
        withContext(Dispatchers.Main) {
            uiLiveData.value = uiState.copy(isLoading = isLoading)
        }

    /**
     * The purchase is matched to a SkuItem in purchases by productId. If productId equals the
     * second sku id, that item's sku, price and currency are sent along with the token. If nothing
     * matches, no request is made.
     */
    fun validatePurchase(result: IabResult, info: BazaarPurchaseItem?) {
        Logger.debug("validatePurchase() Purchase result:$result, info:$info")
        uiLiveData.value = uiState.copy(isLoading = false)
        if (result.isFailure) {
            Logger.debug("validatePurchase() Purchase FAILED")
            return
        }
        // This is a var rather than a val because the forEach lambda assigns it, and the last
        // matching item wins.
        var skuItem: SkuItem? = null

        info?.let { purchaseNotNull ->
            purchases.forEach { item ->
                if (item.sku == purchaseNotNull.productId) skuItem = item
            }
            skuItem?.run {
                viewModelScope.launch {
                    val validationResult = withContext(Dispatchers.IO) {
                        repository.validateBazaarPurchase(
                            resourceManager.getAppKey(),
                            this@run.sku,
                            purchaseNotNull.token,
                            this@run.priceAmount.toString(),
                            this@run.priceCurrencyCode
                        )
                    }
                    // Consumption is requested only after the server accepts the purchase. On
                    // rejection, the purchase is not consumed.
                    if (validationResult.isOk()) {
                        // Consume the purchase once the server has accepted it
                        iabHelper?.consumeAsync(
                            purchaseNotNull
                        ) { purchase, result ->
                            if (result.isSuccess) {
                                Logger.debug("Consumption successful, purchase: $purchase,result: $result.")
                                // A successful consumption triggers a fresh profile and balance
                                // load, which updates the shown balance.
                                getProfileBalance()
                            } else {
                                Logger.warn("Consumption failed. Provisioning. result: $result, purchaseNotNull : $purchase")
                            }
                        }
                    } else {
                        Logger.warn("-> validate failed, message:${validationResult.getMessage()}")
                    }
                }
            }
        }
        // This warning is also logged when info is present but its productId matches no item in
        // purchases.
        if (skuItem == null) Logger.warn("-> purchase info null")
    }

    override fun onCleared() {
        super.onCleared()
        // The helper is released and the reference cleared so nothing uses it after the view model
        // is gone.
        iabHelper?.dispose()
        iabHelper = null
    }
}
