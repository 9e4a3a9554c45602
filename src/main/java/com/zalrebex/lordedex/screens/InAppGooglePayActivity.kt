/*
 * Sells fixed-amount in-app products through the Play Billing Library. onCreate builds a
 * BillingClient and connects it. Once setup succeeds, it loads SkuDetails for a fixed SKU list
 * into skuDetailsMap and re-checks purchases already held in storage. A button click launches the
 * billing flow for its SKU and records that SKU in clickedSku. Completed purchases reach the
 * PurchasesUpdatedListener, which on a worker thread stores each one, asks the server to validate
 * it and, on an OK answer, consumes it and updates its stored status; checkPendingTransactions
 * repeats that validate-and-consume step for stored purchases.
 */
package com.zalrebex.lordedex.screens

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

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
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.utils.AnalyticsEvents
import com.zalrebex.lordedex.utils.AnalyticsEventsNew
import com.zalrebex.pinngleme.core.HTTPServices
import me.lordedex.core.utils.arch.ServiceResult
import com.zalrebex.pinngleme.core.services.impl.LordedexMeConfigurationService

class InAppGooglePayActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var btnFive: Button
    private lateinit var btnTen: Button
    private lateinit var btnTwenty: Button
    private lateinit var btnFifty: Button
    private lateinit var tvTerms: TextView
    private lateinit var cbTerms: CheckBox
    private lateinit var  billingClient: BillingClient
    /**
     * Filled only inside the SKU details callback, so onClick checks isInitialized before using
     * it.
     */
    private lateinit var skuDetailsMap: HashMap<String, SkuDetails>
    /**
     * SKU of the most recently launched flow; it stays empty until a button is clicked, which is
     * why the failure branches check its length before logging.
     */
    private var clickedSku = "";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_app_google_pay)
        initViews()
        supportActionBar?.title = getString(R.string.choose_payment_amount)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Captured here so the worker thread in the purchase listener can pass the app's own
        // package name to server validation.
        val packageName = getPackageName()

        AnalyticsEvents.getInstance().logEvent("PAYMENT_START", "PAYMENT_START", "PAYMENT_START")

        // The library requires enablePendingPurchases before build. The listener receives the
        // outcome of every launchBillingFlow call made in onClick.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(object :PurchasesUpdatedListener{
            override fun onPurchasesUpdated(result: BillingResult, purchase: List<Purchase>?) {
                if(result.responseCode == BillingClient.BillingResponseCode.OK && purchase != null){
                    // validateGooglePurchase returns its result synchronously, so the per-purchase
                    // work runs on a new thread rather than on the callback's thread.
                    Thread {
                        for (purchase in purchase) {
                            val developerPayload = purchase.developerPayload
                            val purchaseToken = purchase.purchaseToken
                            // Only the first SKU of each purchase is stored, logged and sent for
                            // validation.
                            val sku = purchase.skus[0]
                            var p = com.zalrebex.pinngleme.core.model.Purchase(1, developerPayload, purchaseToken, sku)
                            // The purchase is stored before validation, so the record exists even
                            // when the request below returns null or a result that is not OK.
                            Engine.getInstance().storageService.insertPurchase(p)

                            AnalyticsEventsNew.instance.logEvent("payment_successful", purchase.skus[0])
                            val response: ServiceResult<Boolean>? = HTTPServices.validateGooglePurchase(packageName, purchase.skus[0], purchase.purchaseToken)

                            if (response != null) {
                                if (response.isOk) {
                                    var consumeParams = ConsumeParams.newBuilder()
                                    consumeParams.setPurchaseToken(purchase.purchaseToken)

                                    // Consuming lets the same SKU be bought again. The callback's
                                    // string is the purchase token, which keys the stored row
                                    // whose status is set to 0.
                                    billingClient.consumeAsync(consumeParams.build(), object : ConsumeResponseListener {
                                        override fun onConsumeResponse(result: BillingResult, s: String) {
                                            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                                                Engine.getInstance().storageService.updatePurchaseStatus(s,0)
                                            }
                                        }
                                    })
                                }
                                // A null response skips both consuming and this log line.
                                Log.i("InAppPurch", response.toString())
                            }
                        }
                    }.start()

                } else if(result?.responseCode == BillingClient.BillingResponseCode.USER_CANCELED){
                    // A user cancel and every other non-OK result log the same event with the last
                    // clicked SKU.
                    if(clickedSku.length > 0){
                        AnalyticsEventsNew.instance.logEvent("payment_canceled", clickedSku)
                    }
                } else {
                    if(clickedSku.length > 0){
                        AnalyticsEventsNew.instance.logEvent("payment_canceled", clickedSku)
                    }
                }
            }

        }).build()

        // The SKU query and the pending check only start after a successful setup; a disconnect is
        // only logged.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Log.i("InAppGoogle", "NE OK")
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if(billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                    Log.i("InAppGoogle", "OK")
                    // These strings become the keys of skuDetailsMap; onClick looks up "five",
                    // "ten", "twenty" and "fifty" by the same names.
                    val skuList = ArrayList<String>()
                    skuList.add("one")
                    skuList.add("five")
                    skuList.add("ten")
                    skuList.add("twenty")
                    skuList.add("fifty")
                    val params = SkuDetailsParams.newBuilder()
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                    billingClient.querySkuDetailsAsync(params.build(),
                        object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(
                                result: BillingResult,
                                skuDetails: MutableList<SkuDetails>?) {
                                // A fresh map is assigned on every response. Until this runs,
                                // clicks are ignored by the guard in onClick.
                                skuDetailsMap = HashMap()
                                for (obj in skuDetails!!) {
                                    skuDetailsMap.put(obj.sku, obj)
                                }
                            }
                        })
                    // Called right after the SKU query is issued, not after it answers, because
                    // the pending check does not use skuDetailsMap.
                    checkPendingTransactions()
                }
            }
        })
    }

    // Re-validates stored pending purchases and consumes the ones the server confirms
    fun checkPendingTransactions(){
        // Runs on its own thread because each validation call blocks until the server answers.
        Thread{
            val list = Engine.getInstance().storageService.pendingPurchases
            if (list != null) {
                for (purchase in list) {
                    // Uses a literal package name here, while the purchase listener uses the value
                    // from getPackageName.
                    val response: ServiceResult<Boolean>? = HTTPServices.validateGooglePurchase(
                        "com.zalrebex.lordedex",
                        purchase.sku,
                        purchase.purchaseToken
                    )

                    if (response != null) {
                        if (response.isOk) {
                            // Same consume path as in the purchase listener: the stored status
                            // changes only if consumption returns OK.
                            var consumeParams = ConsumeParams.newBuilder()
                            consumeParams.setPurchaseToken(purchase.purchaseToken)

                            billingClient.consumeAsync(consumeParams.build(),
                                object : ConsumeResponseListener {
                                    override fun onConsumeResponse(result: BillingResult, s: String) {
                                        if(result.responseCode == BillingClient.BillingResponseCode.OK) {
                                            Engine.getInstance().storageService.updatePurchaseStatus(s, 0)
                                        }
                                    }
                               })
                        } else if (response.message == "Payment already confirmed or something wrong") {
                            // This exact server message is handled without consuming: the stored
                            // status is set to 0 directly from the local token. Any other non-OK
                            // message leaves the row unchanged.
                            Engine.getInstance().storageService.updatePurchaseStatus(purchase.purchaseToken,0)
                        }
                        Log.i("InAppPurch", response.toString())
                    }
                }
            }
        }.start()
    }

    /**
     * The action bar's up arrow closes the screen. super is still called, so other menu items keep
     * their default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }



    /**
     * Binds the four amount buttons and routes all of them to this activity's onClick.
     */
    private fun initViews() {
        btnFive = findViewById(R.id.btn_five)
        btnTen = findViewById(R.id.btn_ten)
        btnTwenty = findViewById(R.id.btn_twenty)
        btnFifty = findViewById(R.id.btn_fifty)

        btnFive.setOnClickListener(this)
        btnTen.setOnClickListener(this)
        btnTwenty.setOnClickListener(this)
        btnFifty.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Clicks before the SKU details arrive do nothing, so no flow can start without product
        // data.
        if(!::skuDetailsMap.isInitialized) return
        // Read from the configuration service with an empty default, and attached as the account
        // id to every billing flow started below.
        val accountPass = LordedexMeConfigurationService.getInstance().getString("IDENTITY_PASSWORD.com.beint.lordedex.core.c.b", "")
        when (v?.id) {
            R.id.btn_five -> {
                // getValue throws if the query did not return this SKU, for example when the
                // product is missing from the store listing.
                val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsMap.getValue("five")).setObfuscatedAccountId(accountPass).build()
                var re = billingClient.launchBillingFlow(this, flowParams)
                Log.i("InAppGooglePay one", re.toString()
                )
                // Set after launching, but the purchase listener runs later, so the cancel logging
                // still sees this SKU.
                clickedSku = "five"
            }
            R.id.btn_ten -> {
                val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsMap.getValue("ten")).setObfuscatedAccountId(accountPass).build()
                billingClient.launchBillingFlow(this, flowParams)
                // Each remaining branch differs only in the SKU key looked up and recorded.
                clickedSku = "ten"
            }
            R.id.btn_twenty -> {
                val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsMap.getValue("twenty")).setObfuscatedAccountId(accountPass).build()
                billingClient.launchBillingFlow(this, flowParams)
                clickedSku = "twenty"
            }
            R.id.btn_fifty -> {
                val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsMap.getValue("fifty")).setObfuscatedAccountId(accountPass).build()
                billingClient.launchBillingFlow(this, flowParams)
                clickedSku = "fifty"
            }
        }
    }
}
